package BeldeNo;

import java.util.Vector;

/** rsb:enum attr="name": the children run once per value of the current item's attribute, with _value and _index set. */
public class EnumElement extends ContainerElement {
  private final String attr;

  public EnumElement(DomElement element) throws ElementException {
    super(element);
    attr = required("attr");
  }

  @Override
  protected void run(ScriptContext context) throws ProcessingException {
    ScriptItem item = context.getCurrentItem();
    // The name is lower-cased, so attr="Tags" reads the values of tags.
    Vector values = item.getValues(attr.toLowerCase());
    // The loop runs over a copy, so the body changing the attribute does not change the passes. A
    // missing attribute gives zero passes.
    Vector copy = values == null ? new Vector() : new Vector(values);
    loop(context, copy.size(), i -> {
      item.setValue("_value", (String) copy.get(i), false);
      // _index counts from 1: the third value has _index 3.
      item.setValue("_index", String.valueOf(i + 1), false);
    });
  }
}
