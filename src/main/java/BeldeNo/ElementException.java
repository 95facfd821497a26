package BeldeNo;

/** An error of a script element; the message names the tag and the line. */
public class ElementException extends ProcessingException {
  public ElementException(String tagName, String message, DomElement element) {
    super(tagName, message + (element == null ? "" : " [" + tagName + ", line " + element.line + "]"));
  }
}
