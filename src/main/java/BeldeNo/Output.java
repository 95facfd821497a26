package BeldeNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The rows an operation outputs; a row is filled value by value, then added. */
public class Output {
  private final List<ScriptItem> rows = new ArrayList<>();
  private ScriptItem row = new ScriptItem();
  private boolean enabled = true;
  private String columns = "*";

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** The columns rows keep: "*" for all, else a comma-separated list. */
  public void setColumns(String columns) {
    this.columns = columns;
  }

  /** Adds the attributes of an item to the row being filled. */
  public void add(Object item) throws FeedException {
    // Merges into the current row; nothing is kept until addRow.
    row.merge((RsbItem) item);
  }

  void set(String name, String value) throws FeedException {
    row.setValue(name, value, false);
  }

  /** Ends the row being filled; while output is disabled it is dropped. */
  void addRow() {
    if (enabled) {
      if (!columns.equals("*")) {
        // Drops every name not in the list. Kept names are lower-cased and trimmed, so "Id, Name"
        // keeps id and name.
        Vector names = new Vector(row.getAttributes().keySet());
        for (String keep : columns.toLowerCase().split(","))
          names.remove(keep.trim());
        row.getAttributes().keySet().removeAll(names);
      }
      rows.add(row);
    }
    // A fresh row always follows, even when the ended one was dropped.
    row = new ScriptItem();
  }

  public List<ScriptItem> getRows() {
    return rows;
  }
}
