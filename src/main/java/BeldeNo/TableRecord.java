package BeldeNo;

import java.util.Map;
import java.util.TreeMap;

/** A table or view as listed: its name, its type (TABLE or VIEW) and its other:* properties. */
public class TableRecord {
  private final String name;
  private final String type;
  /**
   * Keys ignore case, so "OTHER:X" and "other:x" are one key; on a clash the later entry
   * overwrites.
   */
  private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public TableRecord(String name, String type, Map<String, String> properties) {
    this.name = name;
    this.type = type;
    // The map is copied; a null map throws.
    this.properties.putAll(properties);
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getProperty(String name) {
    return properties.get(name);
  }
}
