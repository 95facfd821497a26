package BeldeNo;

/** A column and the value a statement gives it, as in INSERT and UPDATE. */
public class ListItem {
  private final String name;
  private final Expression expression;

  /**
   * The expression gives the value set on the named column.
   */
  public ListItem(String name, Expression expression) {
    this.name = name;
    this.expression = expression;
  }

  public String getName() {
    return name;
  }

  public Expression getExpression() {
    return expression;
  }
}
