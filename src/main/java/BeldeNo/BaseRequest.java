package BeldeNo;

import java.util.ArrayList;
import java.util.List;

/** A request of an operation: its Config, the web request sent, and the response and rows it got. */
public abstract class BaseRequest {
  protected Config config;
  protected WebRequest request;
  protected Response result;
  protected Response httpResponse;
  /** The rows the response parser found. */
  final List<RowData> rows = new ArrayList<>();

  public BaseRequest() {
  }

  public BaseRequest(Config config, Response response) {
    this.config = config;
    // Both fields start as the same response.
    this.result = this.httpResponse = response;
  }

  /** Makes the web request of the settings: url, requesttype, headers, cookies and data. */
  public void init(Config config) throws FeedException {
    this.config = config;
    Connection connection = (Connection) config.getObject("connection");
    // With no connection object in the config, the web request gets a null context.
    request = new WebRequest(config.getRecord(), connection == null ? null : connection.getContext());
    request.setUrl(config.getString("url"));
  }

  /**
   * Config.send calls this after init and before buildResponse; here it does nothing.
   */
  public void applyAuth() throws FeedException {
  }

  public abstract Response buildResponse() throws FeedException;

  public void handleError(Exception ex) throws FeedException {
    // A FeedException is rethrown as is; any other error becomes a FeedException with code "500".
    throw ex instanceof FeedException ? (FeedException) ex : new FeedException("500", StringUtil.getErrorMessage(ex));
  }

  public void onHeader(String name, String value) {
  }
}
