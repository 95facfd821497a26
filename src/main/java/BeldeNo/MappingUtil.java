package BeldeNo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** Maps the columns of a table schema onto the columns of response rows. */
public class MappingUtil {

  /** Maps the column's property value (such as its internal name), lower-cased, to the column's name. */
  public static void addProperty(Column column, Hashtable<String, String> map, String property) {
    String value = column.getProperty(property);
    // A later column with the same property value replaces the earlier one.
    if (!StringUtil.isNullOrEmpty(value))
      map.put(value.toLowerCase(), column.getName());
  }

  /** For a column with the aggregate property (a JSON path), adds the path and the column name to the settings lists. */
  public static void addAggregate(Column column, Record settings, String property, String xpathsKey, String namesKey) throws FeedException {
    String path = column.getProperty(property);
    if (!StringUtil.isNullOrEmpty(path)) {
      settings.set(xpathsKey, path);
      settings.set(namesKey, column.getName());
    }
  }

  /** Adds each column name of the map as another name of the index of its property value. */
  public static void renameColumns(HashMap indexes, Hashtable<String, String> names) {
    for (Map.Entry<String, String> name : names.entrySet()) {
      Object index = indexes.get(name.getKey());
      // An existing name is never overwritten, so a column already in the rows wins over a schema
      // name.
      if (index != null && !indexes.containsKey(name.getValue().toLowerCase()))
        indexes.put(name.getValue().toLowerCase(), index);
    }
  }

  /**
   * Adds a column to the rows for each selected schema column whose property names the column it
   * mirrors; mirrorNames gets the mirror and its source.
   */
  public static void addMirrorColumns(HashMap indexes, TableSchema columns, Object selectedColumns, Hashtable mirrorNames, String property) {
    List<String> selected = (List<String>) selectedColumns;
    for (Column column : columns.getColumns()) {
      String source = column.getProperty(property);
      String name = column.getName().toLowerCase();
      // Only selected columns that the rows lack get an index, and it is appended after the
      // others.
      if (!StringUtil.isNullOrEmpty(source) && (selected.contains("*") || selected.contains(name)) && !indexes.containsKey(name)) {
        indexes.put(name, indexes.size());
        mirrorNames.put(name, source.toLowerCase());
      }
    }
  }

  /** Gives each mirror column of the row the value of its source. */
  public static void copyMirrorValues(HashMap indexes, Vector values, Hashtable mirrorNames) {
    for (Object mirror : mirrorNames.keySet()) {
      Integer target = (Integer) indexes.get(mirror);
      Integer source = (Integer) indexes.get(mirrorNames.get(mirror));
      // Rows shorter than the mirror's index are padded with nulls up to it.
      while (values.size() <= target)
        values.add(null);
      // A source the row lacks, or one beyond its values, gives null.
      values.set(target, source == null || source >= values.size() ? null : values.get(source));
    }
  }
}
