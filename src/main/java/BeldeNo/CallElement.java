package BeldeNo;

import java.util.List;

/**
 * rsb:call op="X" [input="item"] [out="item"]: runs the operation with the input item (else the
 * current item), then the children once per row, the row as item out, else as the current item.
 */
public class CallElement extends ContainerElement {
  private final String op;

  public CallElement(DomElement element) throws ElementException {
    super(element);
    op = required("op");
  }

  @Override
  protected void run(ScriptContext context) throws ProcessingException {
    String input = element.getAttribute("input");
    String out = element.getAttribute("out");
    List<ScriptItem> rows = context.call(op, input == null ? context.getCurrentItem() : context.getItem(input));
    // Kept so the current item is restored after the rows, even when a child throws.
    ScriptItem current = context.getCurrentItem();
    try {
      // With no rows there is no pass, and the rsb:last children do not run.
      loop(context, rows.size(), i -> {
        // With out set, each row replaces the named item and the current item stays as it was.
        if (out == null)
          context.setCurrentItem(rows.get(i));
        else
          context.setItem(out, rows.get(i));
      });
    } finally {
      context.setCurrentItem(current);
    }
  }
}
