package BeldeNo;

/** Goes on with the next value or row of the enclosing rsb:call or rsb:enum. */
public class ContinueException extends ProcessingException {
  public ContinueException(DomElement element) {
    // Caught by ContainerElement.loop, which goes on to the next pass.
    super("continue", "continue at line " + element.line);
  }
}
