package BeldeNo;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the values a write statement sends, so that they win over the values the table returns. */
public class ValueRecorder {
  private final Config request;
  private final String table;
  private final Map<String, String> values = new LinkedHashMap<>();

  public ValueRecorder(Config request, String table) {
    this.request = request;
    this.table = table;
  }

  /** Makes this the recorder of the request. */
  public void start() {
    request.recorder = this;
  }

  public void record(String column, String xpath, String value) {
    values.put(column, value);
  }
}
