package BeldeNo;

/** Leaves the enclosing rsb:call or rsb:enum. */
public class BreakException extends ProcessingException {
  public BreakException(DomElement element) {
    // Code "break"; the message names the element's line.
    super("break", "break at line " + element.line);
  }
}
