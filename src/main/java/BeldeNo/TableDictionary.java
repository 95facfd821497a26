package BeldeNo;

import java.util.ArrayList;
import java.util.List;

/** The tables and views of a connection, found by name ignoring case. */
public class TableDictionary {
  /**
   * The list is held as given, not copied, so changes by the caller show here and the other way
   * round.
   */
  private final List<TableRecord> tables;

  public TableDictionary() {
    this(new ArrayList<>());
  }

  public TableDictionary(List<TableRecord> tables) {
    this.tables = tables;
  }

  public List<TableRecord> getTables() {
    return tables;
  }

  /** The table of that name, or null. */
  public TableRecord getTable(String name) {
    // With two tables of one name, the first listed wins. A null name matches none.
    for (TableRecord table : tables) {
      if (table.getName().equalsIgnoreCase(name))
        return table;
    }
    return null;
  }

  public String getTableType(String name) {
    TableRecord table = getTable(name);
    // An unknown table gives null, not an exception.
    return table == null ? null : table.getType();
  }

  public String getTableProperty(String name, String property) {
    TableRecord table = getTable(name);
    return table == null ? null : table.getProperty(property);
  }
}
