package BeldeNo;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The request of one run of an operation: the objects it works with (connection, query, session,
 * logger), the Record of its settings, its input item and its output.
 */
public class Config {
  private final Map<String, Object> objects = new HashMap<>();
  private final Record record = new Record();
  private final ScriptItem inputs;
  private final Output output = new Output();
  private RowData currentRow;
  /** The recorder of the values a write statement sends, when EnforceColumnValues is on. */
  ValueRecorder recorder;

  public Config(Connection connection, SqlStatement query, Session session, ScriptItem inputs) {
    objects.put("connection", connection);
    objects.put("query", query);
    objects.put("session", session);
    // connection must not be null, because its logger is read here.
    objects.put("logger", connection.getLogger());
    this.inputs = inputs;
  }

  public Object getObject(String name) {
    return objects.get(name);
  }

  public String getString(String name) {
    return record.get(name);
  }

  /** The value at a 0-based position of a settings attribute that has several. */
  public String getString(String name, int index) {
    Vector values = record.getValues(name.toLowerCase());
    // Names are looked up in lower case. With values [a, b], index 1 gives b and index 2 gives
    // null.
    return values == null || index >= values.size() ? null : (String) values.get(index);
  }

  public int getCount(String name) {
    return record.getValueCount(name);
  }

  public Record getRecord() {
    return record;
  }

  public ScriptItem getInputs() {
    return inputs;
  }

  public String getInput(String name) {
    // inputs must not be null.
    return inputs.getValue(name);
  }

  public Output getOutput() {
    return output;
  }

  /** Sets a value of the output row being filled. */
  public void setColumnValue(String name, String value) throws FeedException {
    output.set(name, value);
  }

  /** Ends the output row being filled. */
  public void addRow() {
    output.addRow();
  }

  /** Outputs the response row being processed, with the values it has now. */
  public void flushRow() throws FeedException {
    // currentRow is set only in execute, so this works only once a row has been handed to a
    // handler.
    Map<String, Integer> indexes = currentRow.getColumnIndexes();
    for (Map.Entry<String, Integer> column : indexes.entrySet())
      output.set(column.getKey(), currentRow.get(column.getKey()));
    output.addRow();
  }

  /**
   * Sends the request of the settings and hands each row of the response to the handler. A
   * response with status 400 or more, or a body that is not JSON, goes to the request's
   * handleError; when that asks for a new OAuth token, one is got from the refresh token and the
   * request is sent once more.
   */
  public void execute(RestRequest restRequest, Record settings, RowHandler handler) throws QueryException {
    try {
      // After an OauthRefreshException the token is refreshed and the request sent just once more;
      // a second such exception from the resend is thrown on.
      send(restRequest);
    } catch (OauthRefreshException e) {
      OAuthConfigurator.refresh((ConnectionProperties) getObject("connection"), record);
      send(restRequest);
    }
    // Rows are handled only after the whole response has been received.
    for (RowData row : restRequest.rows) {
      currentRow = row;
      try {
        handler.process(row);
      } catch (QueryException e) {
        throw e;
      } catch (ProcessingException e) {
        throw new QueryException(e.getCode(), e.getMessage(), e);
      }
    }
  }

  private void send(RestRequest restRequest) throws FeedException {
    // Cleared so a resend after a refresh does not keep the rows of the first attempt.
    restRequest.rows.clear();
    restRequest.init(this);
    restRequest.applyAuth();
    Response result = restRequest.buildResponse();
    // The new response replaces both result and httpResponse.
    restRequest.result = restRequest.httpResponse = result;
    // An error the response already carries is passed on ahead of a FeedException built from the
    // status code.
    if (result.getStatusCode() >= 400 || result.error != null)
      restRequest.handleError(result.error != null ? result.error : new FeedException(String.valueOf(result.getStatusCode()), result.errorMessage(record)));
  }
}
