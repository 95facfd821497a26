package BeldeNo;

/**
 * Root of the script and query exceptions; carries an error code beside the message.
 */
public class ProcessingException extends Exception {
  private final String code;

  public ProcessingException(String code, String message) {
    // The cause is null. The code is kept as given, even if null.
    this(code, message, null);
  }

  public ProcessingException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
