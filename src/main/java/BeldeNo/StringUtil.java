package BeldeNo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/**
 * Text helpers shared by the driver and the library pieces.
 */
public class StringUtil {

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.length() == 0;
  }

  public static boolean isEmpty(String value) {
    return isNullOrEmpty(value);
  }

  /** The value, or the default when the value is null. */
  public static String coalesce(String value, String def) {
    return value != null ? value : def;
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** True or false for "true" or "false" in any case; the default for null or empty text; FormatException for other text. */
  public static boolean parseBoolean(String value, boolean def) {
    if (isNullOrEmpty(value))
      return def;
    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
      throw new FormatException("'" + value + "' is not a boolean.");
    return value.equalsIgnoreCase("true");
  }

  /** True or false for "true" or "false" in any case; the default for any other text. */
  public static boolean toBoolean(String value, boolean def) {
    return "true".equalsIgnoreCase(value) || (!"false".equalsIgnoreCase(value) && def);
  }

  /** The number in the text, or the default for text that is not a whole number. */
  public static int toInt(String value, int def) {
    try {
      return Integer.parseInt(value.trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  public static long toLong(String value) throws QueryException {
    try {
      return Long.parseLong(value.trim());
    } catch (RuntimeException e) {
      throw new QueryException("500", "'" + value + "' is not a whole number.");
    }
  }

  public static String valueOf(int value) {
    return String.valueOf(value);
  }

  public static String join(String separator, Collection<String> values) {
    return String.join(separator, values);
  }

  public static String[] keyArray(Map<String, ?> map) {
    return map.keySet().toArray(new String[0]);
  }

  /** Trimmed and lower-cased, so names compare ignoring case; null stays null. */
  public static String normalize(String value) {
    return value == null ? null : value.trim().toLowerCase();
  }

  public static String normalizeKey(String value) {
    return normalize(value);
  }

  /** Replaces each {n} in the pattern with args[n]; single quotes are kept as they are. */
  public static String format(String pattern, Object... args) {
    String result = pattern;
    for (int i = 0; args != null && i < args.length; i++) {
      result = result.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return result;
  }

  public static Enumeration keys(Map map) {
    return Collections.enumeration(map.keySet());
  }

  public static String urlEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  /** The exception's message, or its class name when it has none. */
  public static String getErrorMessage(Throwable e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }
}
