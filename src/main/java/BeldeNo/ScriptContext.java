package BeldeNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state of a running script: its named items, the current item, the items pushed out, the
 * method it runs for, and the line it is at.
 */
public class ScriptContext {
  /**
   * Item names ignore case; the object names below do not.
   */
  private final Map<String, ScriptItem> items = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final List<ScriptItem> output = new ArrayList<>();
  /**
   * Natural order, so "Connection" and "connection" are different objects.
   */
  private final Map<String, Object> objects = new TreeMap<>();
  private ScriptItem currentItem = new ScriptItem();
  /**
   * Stays GET until run sets another method.
   */
  private String method = "GET";
  private int line;

  /** The named item, or null. */
  public ScriptItem getItem(String name) {
    return items.get(name);
  }

  public void setItem(String name, ScriptItem item) {
    items.put(name, item);
  }

  public ScriptItem getCurrentItem() {
    return currentItem;
  }

  public void setCurrentItem(ScriptItem item) {
    currentItem = item;
  }

  public List<ScriptItem> getOutput() {
    return output;
  }

  public void push(ScriptItem item) {
    // Items stay in the order they were pushed.
    output.add(item);
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  /** The objects the operations work with: connection, query, session. */
  public Object getObject(String name) {
    return objects.get(name);
  }

  public void setObject(String name, Object value) {
    objects.put(name, value);
  }

  /** Runs the named operation with the input item and returns its rows. */
  public List<ScriptItem> call(String op, ScriptItem input) throws ProcessingException {
    // The operation receives this context along with its input item.
    return Operations.run(op, this, input);
  }

  /** The line of the element that runs. */
  public void setLine(int line) {
    // Set by the running element, so an error can name where the script was.
    this.line = line;
  }

  public int getLine() {
    return line;
  }

  /** Elements report entering and leaving, and their errors before these go on; the context keeps only the line. */
  public void enter(ScriptElement element) {
  }

  public void leave(ScriptElement element) {
  }

  public void onError(ScriptElement element, ProcessingException ex) {
  }
}
