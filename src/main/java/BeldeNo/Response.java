package BeldeNo;

import org.json.JSONObject;

/** What came back for a request: status, body, and the error reading it, if any. */
public class Response {
  protected int status;
  protected String body;
  /** The error met reading the body, such as a body that is not JSON. */
  FeedException error;

  public int getStatusCode() {
    return status;
  }

  public String getBody() {
    return body;
  }

  /**
   * The message of an error response: the texts at the settings' /json/... error paths that the
   * body has, joined by ": " after the status; paths are read in descending order, so
   * /json/error/message comes before /json/error/detail.
   */
  String errorMessage(Record settings) {
    StringBuilder sb = new StringBuilder("HTTP " + status);
    try {
      JSONObject json = new JSONObject(body);
      // The TreeSet sorts the names; descending order puts /json/error/message before
      // /json/error/detail.
      for (Object name : new java.util.TreeSet<Object>(settings.getAttributes().keySet()).descendingSet()) {
        // substring(5) keeps the leading '/', so "/json/error/message" becomes the JSON pointer
        // "/error/message".
        Object value = name.toString().startsWith("/json/") ? json.optQuery(name.toString().substring(5)) : null;
        if (value != null && value != JSONObject.NULL && !value.toString().isEmpty())
          sb.append(": ").append(value);
      }
    } catch (RuntimeException e) {
      // A body that is not JSON, or a failing lookup, adds the raw body instead.
      sb.append(": ").append(body);
    }
    return sb.toString();
  }
}
