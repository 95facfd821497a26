/*
 * An immutable name and value pair of a script element; DomElement.getAttribute matches the name
 * ignoring case.
 */
package BeldeNo;

public class DomAttribute {
  private final String name;
  private final String value;

  public DomAttribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
