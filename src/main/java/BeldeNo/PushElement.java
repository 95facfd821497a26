package BeldeNo;

/**
 * rsb:push: outputs the named item, else the current item; with op="X" it outputs the rows of
 * the operation, run with the input item (else the current item).
 */
public class PushElement extends ContainerElement {
  public PushElement(DomElement element) {
    super(element);
  }

  @Override
  protected void run(ScriptContext context) throws ProcessingException {
    String op = element.getAttribute("op");
    String input = element.getAttribute("input");
    // item is ignored when op is given.
    String item = element.getAttribute("item");
    if (op != null) {
      // Every row the operation outputs is pushed, in order. input names the item passed in and
      // defaults to the current item.
      for (ScriptItem row : context.call(op, input == null ? context.getCurrentItem() : context.getItem(input)))
        context.push(row);
    } else {
      context.push(item == null ? context.getCurrentItem() : context.getItem(item));
    }
  }
}
