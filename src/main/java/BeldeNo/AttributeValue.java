package BeldeNo;

/**
 * The text of a script attribute; evaluating it puts in the value of each [attr] (of the current
 * item) and [item.attr] (of a named item), or nothing for one that is missing.
 */
public class AttributeValue {
  private final String text;

  /**
   * Only the text is kept; the element is not stored.
   */
  public AttributeValue(String text, DomElement element) {
    this.text = text;
  }

  public String evaluate(ScriptContext context) {
    StringBuilder sb = new StringBuilder();
    int pos = 0;
    // Text between brackets is copied as is; a '[' with no later ']' ends the scan and the rest is
    // kept literally.
    for (int open = text.indexOf('['); open != -1; open = text.indexOf('[', pos)) {
      int close = text.indexOf(']', open);
      if (close == -1)
        break;
      sb.append(text, pos, open);
      String name = text.substring(open + 1, close).trim();
      // "[a.b]" reads attribute b of item a; with no dot, dot is -1 and substring(0) is the whole
      // name.
      int dot = name.indexOf('.');
      ScriptItem item = dot == -1 ? context.getCurrentItem() : context.getItem(name.substring(0, dot));
      String value = item == null ? null : item.getValue(name.substring(dot + 1));
      sb.append(value == null ? "" : value);
      pos = close + 1;
    }
    return sb.append(text.substring(pos)).toString();
  }

  @Override
  public String toString() {
    return text;
  }
}
