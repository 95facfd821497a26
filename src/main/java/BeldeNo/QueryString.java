package BeldeNo;

/** A URL query string: name=value pairs joined by '&', the values URL-encoded. */
public class QueryString {
  private final StringBuilder text;

  public QueryString(String query) {
    text = new StringBuilder(query);
  }

  public void add(String name, String value) {
    // '&' goes only between pairs; the name is appended as given, and only the value is encoded.
    text.append(text.length() > 0 ? "&" : "").append(name).append('=').append(StringUtil.urlEncode(value));
  }

  @Override
  public String toString() {
    return text.toString();
  }
}
