package BeldeNo;

/** rsb:else: the children run when the enclosing rsb:if does not hold. */
public class ElseElement extends ContainerElement {
  public ElseElement(DomElement element) {
    super(element);
  }

  @Override
  protected void run(ScriptContext context) throws ProcessingException {
    // Nothing is checked here: the enclosing rsb:if decides whether this runs.
    runChildren(context, false);
  }
}
