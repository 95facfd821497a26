/*
 * Splits a URL into its base and ordered name/value pairs, lets callers change or append pairs,
 * and writes them back in order.
 */
package BeldeNo;

import java.util.ArrayList;
import java.util.List;

/** A URL whose query parameters can be read, set and added; values are URL-encoded unless told not to. */
public class UrlBuilder {
  private final String base;
  private final List<String[]> parameters = new ArrayList<>();
  /**
   * Checked on each set or add; values already stored stay as they were.
   */
  private boolean encode = true;

  /** Takes the URL with its query as written, already encoded. */
  public UrlBuilder(String url) {
    int q = url.indexOf('?');
    base = q == -1 ? url : url.substring(0, q);
    // Each pair splits at its first '=': "x?a=1&b&&c=2=3" gives base "x" and pairs a=1, b with an
    // empty value, and c="2=3"; the empty piece between && is dropped.
    for (String pair : q == -1 ? new String[0] : url.substring(q + 1).split("&")) {
      int eq = pair.indexOf('=');
      if (!pair.isEmpty())
        parameters.add(eq == -1 ? new String[] {pair, ""} : new String[] {pair.substring(0, eq), pair.substring(eq + 1)});
    }
  }

  public void setEncode(boolean encode) {
    this.encode = encode;
  }

  public boolean hasParameter(String name) {
    return parameters.stream().anyMatch(p -> p[0].equals(name));
  }

  /**
   * Changes each pair of that exact name; a missing name adds nothing.
   */
  public void setParameter(String name, String value) {
    for (String[] p : parameters) {
      if (p[0].equals(name))
        p[1] = encode ? StringUtil.urlEncode(value) : value;
    }
  }

  public void addParameter(String name, String value) {
    parameters.add(new String[] {name, encode ? StringUtil.urlEncode(value) : value});
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(base);
    for (int i = 0; i < parameters.size(); i++)
      sb.append(i == 0 ? '?' : '&').append(parameters.get(i)[0]).append('=').append(parameters.get(i)[1]);
    return sb.toString();
  }
}
