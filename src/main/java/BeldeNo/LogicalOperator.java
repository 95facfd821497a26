/*
 * The two connectives a LogicalExpression applies, And and Or.
 */
package BeldeNo;

public enum LogicalOperator {
  And, Or
}
