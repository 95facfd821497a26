package BeldeNo;

/** rsb:script: the children run when the block has no method or the script runs for its method. */
public class ScriptBlock extends ContainerElement {
  public ScriptBlock(DomElement element) {
    super(element);
  }

  @Override
  protected void run(ScriptContext context) throws ProcessingException {
    String method = element.getAttribute("method");
    // The method is compared ignoring case; a block with no method always runs.
    if (method == null || method.equalsIgnoreCase(context.getMethod()))
      runChildren(context, false);
  }
}
