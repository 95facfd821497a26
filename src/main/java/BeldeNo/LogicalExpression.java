/*
 * An AND or OR of two expressions, evaluated from left to right.
 */
package BeldeNo;

public class LogicalExpression extends BinaryExpression<LogicalOperator> {
  public LogicalExpression(LogicalOperator operator, Expression left, Expression right) {
    super(operator, left, right);
  }

  @Override
  Object value(RsbItem row) throws ExpressionException {
    boolean first = isTrue(getLeft().value(row));
    // And with a false left, or Or with a true left, returns at once; e.g. false And x gives false
    // without evaluating x.
    if (getOperator() == LogicalOperator.And ? !first : first)
      return first;
    return isTrue(getRight().value(row));
  }
}
