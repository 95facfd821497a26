package BeldeNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A row of a response: values by column index; the rows of one response share one map of
 * lower-case names to indexes.
 */
public class RowData {
  private final HashMap<String, Integer> indexes;
  private final Vector<String> values;

  public RowData(HashMap<String, Integer> indexes, Vector<String> values) {
    this.indexes = indexes;
    this.values = values;
  }

  public HashMap getColumnIndexes() {
    return indexes;
  }

  public Vector getValues() {
    return values;
  }

  /** The value of the column, or null. */
  public String get(String name) {
    // Names are lower-cased here and in set, so lookups ignore case.
    Integer i = indexes.get(name.toLowerCase());
    // An index past this row's values means the column was added after this row was filled; the
    // result is then null.
    return i == null || i >= values.size() ? null : values.get(i);
  }

  /** Sets the value, adding the column when the row has none of that name. */
  public void set(String name, String value) {
    Integer i = indexes.get(name.toLowerCase());
    if (i == null)
      indexes.put(name.toLowerCase(), i = indexes.size());
    // Pads with nulls so set can write past the current end.
    while (values.size() <= i)
      values.add(null);
    values.set(i, value);
  }

  /** The column names that match the pattern, where '*' stands for any run of characters. */
  public List<String> findKeys(String pattern) {
    List<String> keys = new ArrayList<>();
    for (String key : indexes.keySet()) {
      if (PatternMatch.matches(key, pattern))
        keys.add(key);
    }
    return keys;
  }
}
