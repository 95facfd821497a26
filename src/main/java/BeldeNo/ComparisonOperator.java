/*
 * The operators a Comparison evaluates; BIGGER_EQUAL falls to its default ordered branch.
 */
package BeldeNo;

public enum ComparisonOperator {
  EQUAL, NOT_EQUAL, SMALLER, SMALLER_EQUAL, BIGGER, BIGGER_EQUAL, LIKE, IN, NOT_IN, IS, IS_NOT, CONTAINS
}
