package BeldeNo;

/**
 * The settings of one call (get, set, add; a name ending in '#' appends), and a row of a write
 * statement's result (getKey, getData).
 */
public class Record extends ScriptItem {

  public String get(String name) {
    return getValue(name);
  }

  /** Replaces the values; null removes the attribute. */
  public void set(String name, String value) throws FeedException {
    setValue(name, value, false);
  }

  /** Adds a value after those the attribute has. */
  public void add(String name, String value) throws FeedException {
    addValue(name, value);
  }

  /** The key part of the row: its sys_id. */
  public Object getKey() {
    // A new item holding only sys_id, so the key carries nothing else of the row.
    ScriptItem key = new ScriptItem();
    key.setSingleValue("sys_id", get("sys_id"));
    return key;
  }

  /** The values of the row. */
  public Object getData() {
    // The record itself, not a copy; changing the data changes the record.
    return this;
  }
}
