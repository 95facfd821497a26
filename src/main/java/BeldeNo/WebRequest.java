package BeldeNo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An HTTP request made from the settings of a call: its method (requesttype), headers
 * (header:name#, header:value#), cookies (cookiename#, cookievalue#) and, for POST and PATCH,
 * its body (data). The context gives the Timeout in seconds.
 */
public class WebRequest {
  final Map<String, String> headers = new LinkedHashMap<>();
  String url;
  final String method;
  final String data;
  final int timeout;

  public WebRequest(Record settings, Object context) {
    // Upper-cased so "patch" matches "PATCH" when sent; with no requesttype, the method is GET.
    method = StringUtil.coalesce(settings.get("requesttype"), "GET").toUpperCase();
    data = settings.get("data");
    Vector names = settings.getValues("header:name"), values = settings.getValues("header:value");
    // Names and values pair by index, and unpaired extras are dropped. If either list is missing,
    // none are added.
    for (int i = 0; names != null && values != null && i < Math.min(names.size(), values.size()); i++)
      headers.put((String) names.get(i), (String) values.get(i));
    names = settings.getValues("cookiename");
    values = settings.getValues("cookievalue");
    StringBuilder cookies = new StringBuilder();
    for (int i = 0; names != null && values != null && i < Math.min(names.size(), values.size()); i++)
      cookies.append(cookies.length() > 0 ? "; " : "").append(names.get(i)).append('=').append(values.get(i));
    if (cookies.length() > 0)
      headers.put("Cookie", cookies.toString());
    String seconds = context instanceof ConnectionProperties ? ((ConnectionProperties) context).get("Timeout") : null;
    // Seconds to milliseconds. A missing or non-numeric Timeout, or a context that is not
    // ConnectionProperties, gives 60, which is 60000 ms.
    timeout = StringUtil.toInt(seconds, 60) * 1000;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  public void setAuthorization(String value) {
    headers.put("Authorization", value);
  }

  /** "none": the request signs in with its X-UserToken header and session cookies, with no Authorization. */
  public void setUserToken(String token) {
    // Any other token leaves the headers unchanged.
    if ("none".equals(token))
      headers.remove("Authorization");
  }
}
