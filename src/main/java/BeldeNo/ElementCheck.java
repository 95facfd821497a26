/*
 * Throws an ElementException without a line suffix when an element has no parent.
 */
package BeldeNo;

public class ElementCheck {
  public static void requireParent(DomElement parent) throws ElementException {
    if (parent == null)
      throw new ElementException("", "The element must be within another element.", null);
  }
}
