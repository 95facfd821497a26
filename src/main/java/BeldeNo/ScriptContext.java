package BeldeNo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The state of a running script: its named items, the current item, the items pushed out, the
 * method it runs for, and the elements it is in.
 */
public class ScriptContext {
  private final Map<String, ScriptItem> items = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final List<ScriptItem> output = new ArrayList<>();
  private final Deque<ScriptElement> elements = new ArrayDeque<>();
  private final Map<String, Object> objects = new TreeMap<>();
  private ScriptItem currentItem = new ScriptItem();
  private String method = "GET";
  private int line;
  private int errorLine;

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
    return Operations.run(op, this, input);
  }

  public void setLine(int line) {
    this.line = line;
  }

  public int getLine() {
    return line;
  }

  /** The line of the first element that failed, or 0. */
  public int getErrorLine() {
    return errorLine;
  }

  public void enter(ScriptElement element) {
    elements.push(element);
  }

  public void leave(ScriptElement element) {
    elements.remove(element);
  }

  public void onError(ScriptElement element, ProcessingException ex) {
    if (errorLine == 0 && !(ex instanceof BreakException) && !(ex instanceof ContinueException))
      errorLine = line;
  }
}
