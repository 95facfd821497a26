package BeldeNo;

/** Carries a checked engine failure through methods that declare none. */
public class RuntimeWrapException extends RuntimeException {
  public RuntimeWrapException(Exception cause) {
    // Keeps the cause's message, so the wrapper reads like the cause.
    super(cause.getMessage(), cause);
  }
}
