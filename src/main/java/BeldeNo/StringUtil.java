package BeldeNo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
