/*
 * A ProcessingException that carries a code and a message, and optionally its cause.
 */
package BeldeNo;

public class QueryException extends ProcessingException {
  public QueryException(String code, String message) {
    super(code, message);
  }

  public QueryException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
