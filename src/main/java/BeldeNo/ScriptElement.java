package BeldeNo;

/** A compiled script tag. */
public interface ScriptElement {
  /**
   * Runs the tag in the context; failures propagate as ProcessingException.
   */
  void execute(ScriptContext context) throws ProcessingException;
}
