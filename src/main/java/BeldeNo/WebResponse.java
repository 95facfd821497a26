/*
 * Sends one HTTP request in the constructor from a WebRequest and keeps the status, each header's
 * first value, the cookies and the body text for the getters. A failure to connect or read becomes
 * a FeedException, not a status.
 */
package BeldeNo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Sends a web request and holds what came back: status, headers, cookies and body. */
public class WebResponse {
  private final int status;
  private final Map<String, String> headers = new LinkedHashMap<>();
  private final Hashtable cookies = new Hashtable();
  final String body;

  public WebResponse(WebRequest request) throws FeedException {
    try {
      HttpURLConnection http = (HttpURLConnection) new URL(request.url).openConnection();
      // The WebRequest timeout is in milliseconds and bounds both connecting and each read.
      http.setConnectTimeout(request.timeout);
      http.setReadTimeout(request.timeout);
      // HttpURLConnection cannot send PATCH: it goes as POST with X-HTTP-Method-Override
      http.setRequestMethod(request.method.equals("PATCH") ? "POST" : request.method);
      if (request.method.equals("PATCH"))
        http.setRequestProperty("X-HTTP-Method-Override", "PATCH");
      for (Map.Entry<String, String> header : request.headers.entrySet())
        http.setRequestProperty(header.getKey(), header.getValue());
      // A body goes only with data and a method other than GET or DELETE; it is written after
      // every header is set, as headers cannot be set once the output stream is opened.
      if (request.data != null && !request.method.equals("GET") && !request.method.equals("DELETE")) {
        http.setDoOutput(true);
        if (!request.headers.containsKey("Content-Type"))
          http.setRequestProperty("Content-Type", "application/json");
        http.getOutputStream().write(request.data.getBytes(StandardCharsets.UTF_8));
      }
      // Error statuses do not throw here; they are kept like any other.
      status = http.getResponseCode();
      for (Map.Entry<String, List<String>> header : http.getHeaderFields().entrySet()) {
        // The status line is listed under a null key.
        if (header.getKey() == null)
          continue;
        headers.put(header.getKey(), header.getValue().get(0));
        if (header.getKey().equalsIgnoreCase("Set-Cookie")) {
          // A cookie's name is the text before its first '='; its value keeps the rest, attributes
          // included.
          for (String cookie : header.getValue()) {
            int eq = cookie.indexOf('=');
            cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1));
          }
        }
      }
      // Error bodies come from the error stream, which can be null, giving an empty body.
      InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
      body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException | IllegalArgumentException e) {
      throw new FeedException("500", "The request to " + request.url + " failed: " + StringUtil.getErrorMessage(e));
    }
  }

  public int getStatusCode() {
    return status;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  /** The cookies set, by name; each value is the rest of its Set-Cookie header, such as "abc; Path=/". */
  public Hashtable getCookies() {
    return cookies;
  }
}
