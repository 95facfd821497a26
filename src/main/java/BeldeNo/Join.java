package BeldeNo;

/** A JOIN of a SELECT: the table it joins. */
public class Join {
  /**
   * Set once; a join holds only its table.
   */
  private final TableRef table;

  public Join(TableRef table) {
    this.table = table;
  }

  public TableRef getTable() {
    return table;
  }
}
