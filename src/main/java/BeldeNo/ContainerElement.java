package BeldeNo;

import java.util.ArrayList;

/** A script element that runs its children. */
public abstract class ContainerElement implements ScriptElement {
  protected final DomElement element;

  protected ContainerElement(DomElement element) {
    this.element = element;
  }

  @Override
  public void execute(ScriptContext context) throws ProcessingException {
    // The line is set first, so an error names this element's line.
    context.setLine(element.line);
    context.enter(this);
    try {
      run(context);
    } catch (ProcessingException e) {
      // onError sees the error before it is rethrown; leave runs in either case.
      context.onError(this, e);
      throw e;
    } finally {
      context.leave(this);
    }
  }

  protected abstract void run(ScriptContext context) throws ProcessingException;

  /** Runs the compiled children: the rsb:last ones when last is true, else all others. */
  protected void runChildren(ScriptContext context, boolean last) throws ProcessingException {
    // Loops over a copy, so a child that changes the children list does not upset the iteration.
    for (DomElement child : new ArrayList<>(element.getChildren())) {
      // Children with no compiled element are skipped.
      if (child.compiled != null && (child.compiled instanceof LastElement) == last)
        ((ScriptElement) child.compiled).execute(context);
    }
  }

  /** Readies the context for one pass of a loop. */
  protected interface Step {
    void prepare(int index) throws ProcessingException;
  }

  /**
   * Runs the children count times, each pass readied by the step. Break ends the loop and
   * continue the pass; the rsb:last children run after the last pass.
   */
  protected void loop(ScriptContext context, int count, Step step) throws ProcessingException {
    for (int i = 0; i < count; i++) {
      step.prepare(i);
      try {
        runChildren(context, false);
      } catch (ContinueException e) {
        // next pass
      } catch (BreakException e) {
        break;
      }
    }
    // rsb:last children run after a break too, but not when there were no passes.
    if (count > 0)
      runChildren(context, true);
  }

  /** The attribute's value, which the element must have. */
  protected String required(String attr) throws ElementException {
    String value = element.getAttribute(attr);
    // Only a missing attribute fails; an empty value is accepted.
    if (value == null)
      throw new ElementException(element.name, "Attribute '" + attr + "' must be specified for " + element.name + ".", element);
    return value;
  }
}
