package BeldeNo;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the values a write statement sends to a table, so that they win over the values the table returns. */
public class ValueRecorder {
  private final Config request;
  /**
   * The map keeps write order. A column recorded twice keeps its first position with the last
   * value.
   */
  private final Map<String, String> values = new LinkedHashMap<>();

  public ValueRecorder(Config request, String table) {
    this.request = request;
  }

  /** Makes this the recorder of the request. */
  public void start() {
    // A request holds one recorder; starting this one replaces any earlier.
    request.recorder = this;
  }

  public void record(String column, String xpath, String value) {
    // Only the column and value are kept.
    values.put(column, value);
  }

  /** Gives a row of the table the values written. */
  void applyTo(Record row) throws FeedException {
    for (Map.Entry<String, String> value : values.entrySet())
      row.set(value.getKey(), value.getValue());
  }
}
