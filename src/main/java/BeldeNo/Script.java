package BeldeNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A script compiled once from its text: each script tag becomes its ScriptElement. rsb:info is
 * not run; it is read for the schema.
 */
public class Script {
  /**
   * Keyed by the whole text, so each distinct text compiles once per process.
   */
  private static final Map<String, Script> COMPILED = new ConcurrentHashMap<>();
  private final DomElement root;

  private Script(String text) throws ProcessingException {
    root = DomElement.parse(text);
    compile(root);
    // The root must compile to a ScriptBlock; any other root tag fails here.
    if (!(root.compiled instanceof ScriptBlock))
      throw new ProcessingException("rsb:script", "A script must be an rsb:script element.");
  }

  /** The compiled script of the text, compiled on first use. */
  public static Script compile(String text) throws ProcessingException {
    Script script = COMPILED.get(text);
    // get and put are separate steps, so two threads may both compile the same text; the later put
    // is the one kept.
    if (script == null) {
      script = new Script(text);
      COMPILED.put(text, script);
    }
    return script;
  }

  public DomElement getRoot() {
    return root;
  }

  /** Runs the script for the method and returns the items it pushed. */
  public List<ScriptItem> run(String method, ScriptContext context) throws ProcessingException {
    // Set before running, so ScriptBlock compares its method attribute against this.
    context.setMethod(method);
    try {
      ((ScriptElement) root.compiled).execute(context);
    } catch (BreakException | ContinueException e) {
      // outside a loop, break and continue end the script
    }
    // This is the context's output list, so it also holds items pushed before this run.
    return context.getOutput();
  }

  private static void compile(DomElement element) throws ElementException {
    String local = TagNameSet.localName(element.name);
    // rsb:info and tags outside the script set stay uncompiled, and so do their children.
    if (local == null || local.equals("info"))
      return;
    element.compiled = create(local, element);
    // Walks a copy, so changes to the child list do not disturb the loop.
    for (DomElement child : new ArrayList<>(element.getChildren())) {
      compile(child);
      // Each child is compiled before it is handed to its parent.
      if (element.compiled instanceof ChildHandler)
        ((ChildHandler) element.compiled).addChild(child);
    }
  }

  private static ScriptElement create(String local, DomElement element) throws ElementException {
    switch (local) {
      case "script": return new ScriptBlock(element);
      case "if": return new ConditionElement(element);
      case "else": return new ElseElement(element);
      case "last": return new LastElement(element);
      case "enum": return new EnumElement(element);
      case "call": return new CallElement(element);
      case "push": return new PushElement(element);
      case "set": return new SetElement(element);
      // An unknown tag fails the whole compile and names the element.
      default: throw new ElementException(element.name, "Unknown element " + element.name + ".", element);
    }
  }
}
