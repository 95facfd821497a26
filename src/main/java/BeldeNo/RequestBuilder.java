package BeldeNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sends the web request of its parser's handler and reads the response into that handler. */
public class RequestBuilder extends Response {
  public final JsonRowParser parser = new JsonRowParser();
  /** The JSON paths whose elements are rows, such as /json/result. */
  public final List<String> paths = new ArrayList<>();
  private final Config config;
  private final boolean throwOnError;
  private WebRequest request;

  public RequestBuilder(Config config, boolean throwOnError) {
    this.config = config;
    this.throwOnError = throwOnError;
  }

  /** Takes the request to send from the parser's handler. */
  public void prepare() {
    // prepare must run before execute, which sends the request taken here.
    request = parser.handler.request;
    request.setHeader("Accept", "application/json");
  }

  /** Sends the request; headers go to the handler, rows to its row list. */
  public void execute() throws FeedException {
    WebResponse response = new WebResponse(request);
    status = response.getStatusCode();
    body = new ResponseReader().readText(response);
    // Headers reach the handler before the status check, so error responses deliver them too.
    for (Map.Entry<String, String> header : response.getHeaders().entrySet())
      parser.handler.onHeader(header.getKey(), header.getValue());
    // Without throwOnError, an error status still goes on to parsing.
    if (throwOnError && status >= 400)
      throw new FeedException(String.valueOf(status), errorMessage(config.getRecord()));
    try {
      parser.parse(body, paths);
    } catch (FeedException e) {
      // A body that fails to parse is kept in error, not thrown; status and body stay set.
      error = e;
    }
  }
}
