package BeldeNo;

import java.util.List;

/** The columns of a table, found by name ignoring case. */
public class TableSchema {
  private final Column[] columns;

  public TableSchema(List<Column> columns) {
    // The list is copied into an array, so later changes to the list do not show here.
    this.columns = columns.toArray(new Column[0]);
  }

  public Column[] getColumns() {
    return columns;
  }

  /** The column of that name, or null. */
  public Column getColumn(String name) throws QueryException {
    // With duplicate names, the first column wins. A null name gives null.
    for (Column column : columns) {
      if (column.getName().equalsIgnoreCase(name))
        return column;
    }
    return null;
  }

  public boolean hasColumn(String name) throws QueryException {
    return getColumn(name) != null;
  }

  /** The name the service knows the column by: other:internalname, else its name. */
  public String getInternalName(String name) throws QueryException {
    Column column = getColumn(name);
    // An unknown column keeps the name as given, so it can still be sent.
    return column == null ? name : StringUtil.coalesce(column.getProperty("other:internalname"), column.getName());
  }

  public String getColumnProperty(String name, String property) throws QueryException {
    Column column = getColumn(name);
    // An unknown column gives null rather than an exception.
    return column == null ? null : column.getProperty(property);
  }
}
