/*
 * A FeedException whose code is always the text 404.
 */
package BeldeNo;

public class NoRecordException extends FeedException {
  public NoRecordException(String message) {
    super("404", message);
  }
}
