package BeldeNo;

public class LogicalExpression extends Expression {
  private final LogicalOperator operator;
  private final Expression left;
  private final Expression right;

  public LogicalExpression(LogicalOperator operator, Expression left, Expression right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public Expression getLeft() {
    return left;
  }

  public Expression getRight() {
    return right;
  }

  @Override
  Object value(RsbItem row) throws ExpressionException {
    boolean first = isTrue(left.value(row));
    if (operator == LogicalOperator.And ? !first : first)
      return first;
    return isTrue(right.value(row));
  }
}
