/*
 * Logical negation: evaluates the operand, tests it with isTrue and returns the opposite boolean.
 */
package BeldeNo;

public class NotExpression extends Expression {
  private final Expression operand;

  public NotExpression(Expression operand) {
    this.operand = operand;
  }

  public Expression getOperand() {
    return operand;
  }

  @Override
  Object value(RsbItem row) throws ExpressionException {
    return !isTrue(operand.value(row));
  }
}
