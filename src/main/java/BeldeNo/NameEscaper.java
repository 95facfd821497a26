package BeldeNo;

public class NameEscaper {
  /** Escapes a name for an encoded query, where '^' separates conditions; quote wraps it in double quotes. */
  public static String escape(String name, boolean quote) {
    // Doubling keeps a literal '^'; for example, a^b becomes a^^b.
    String escaped = name.replace("^", "^^");
    return quote ? "\"" + escaped + "\"" : escaped;
  }
}
