package BeldeNo;

/**
 * An attribute name taken apart: "prefix:local#index". meta marks a pattern (with '*' or '?')
 * that finds attributes rather than naming one; indexed marks a name with '#', where index is
 * the 1-based position, or -1 when the '#' has no number.
 */
public class AttributeDef {
  public String prefix;
  public String localName;
  public String fullName;
  public boolean meta;
  public boolean indexed;
  /**
   * Stays -1 when the name has no '#' or no number after it.
   */
  public int index = -1;
}
