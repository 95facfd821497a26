package BeldeNo;

public class Join {
  private final TableRef table;
  private final Expression condition;

  public Join(TableRef table, Expression condition) {
    this.table = table;
    this.condition = condition;
  }

  public TableRef getTable() {
    return table;
  }

  public Expression getCondition() {
    return condition;
  }
}
