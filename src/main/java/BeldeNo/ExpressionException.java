/*
 * An expression error, raised as a QueryException under the code "expression".
 */
package BeldeNo;

public class ExpressionException extends QueryException {
  public ExpressionException(String message) {
    super("expression", message);
  }
}
