/*
 * Holds an operator of any type T and its two operand expressions, all fixed at construction;
 * subclasses such as Comparison evaluate them.
 */
package BeldeNo;

/** An operator with a left and a right side. */
public abstract class BinaryExpression<T> extends Expression {
  private final T operator;
  private final Expression left;
  private final Expression right;

  protected BinaryExpression(T operator, Expression left, Expression right) {
    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  public T getOperator() {
    return operator;
  }

  public Expression getLeft() {
    return left;
  }

  public Expression getRight() {
    return right;
  }
}
