package BeldeNo;

/** Text that does not have the form a parser expects. */
public class FormatException extends RuntimeException {
  /**
   * Unchecked, so callers of the parsers need not declare it.
   */
  public FormatException(String message) {
    super(message);
  }
}
