package BeldeNo;

/** An element told of each child once the child is compiled. */
public interface ChildHandler {
  /**
   * Called once the child is compiled, so child.compiled is already set.
   */
  void addChild(DomElement child);
}
