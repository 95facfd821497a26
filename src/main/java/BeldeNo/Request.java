package BeldeNo;

/** A parsed statement: the table it works on and, for INSERT and UPDATE, the values it writes. */
public class Request {
  private final TableRef table;
  /**
   * The parser fills this only for INSERT and UPDATE; it stays empty for SELECT and DELETE.
   */
  private final ItemList items = new ItemList();

  public Request(TableRef table) {
    this.table = table;
  }

  public String getTableName() {
    return table.getName();
  }

  public TableRef getTable() {
    return table;
  }

  public ItemList getItems() {
    return items;
  }
}
