package BeldeNo;

/**
 * rsb:set attr="name" value="text" [item="item"]: sets the attribute of the named item (made when
 * missing), of item "a" for attr="a.name", else of the current item.
 */
public class SetElement extends ContainerElement {
  private final String attr;
  private final AttributeValue value;

  public SetElement(DomElement element) throws ElementException {
    super(element);
    attr = required("attr");
    // With no value attribute, the attribute is set to an empty string.
    value = new AttributeValue(StringUtil.coalesce(element.getAttribute("value"), ""), element);
  }

  @Override
  protected void run(ScriptContext context) throws ProcessingException {
    String itemName = element.getAttribute("item");
    String name = attr;
    int dot = attr.indexOf('.');
    // A dot overrides the item attribute: "a.name" sets name on item "a".
    if (dot != -1) {
      itemName = attr.substring(0, dot);
      name = attr.substring(dot + 1);
    }
    ScriptItem item = itemName == null ? context.getCurrentItem() : context.getItem(itemName);
    // A named item that is missing is made and stored under that name.
    if (item == null)
      context.setItem(itemName, item = new ScriptItem());
    item.setValue(name, value.evaluate(context), false);
  }
}
