/*
 * A QueryException for feed errors, passing the given code and message through.
 */
package BeldeNo;

public class FeedException extends QueryException {
  public FeedException(String code, String message) {
    super(code, message);
  }
}
