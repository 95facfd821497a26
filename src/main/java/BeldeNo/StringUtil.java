package BeldeNo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Text helpers shared by the driver and the library pieces.
 */
public class StringUtil {

  public static boolean isNullOrEmpty(String value) {
    // Null and "" count alike; whitespace-only text does not count as empty.
    return value == null || value.length() == 0;
  }

  /** The value, or the default when the value is null. */
  public static String coalesce(String value, String def) {
    return value != null ? value : def;
  }

  /** Equal, and both may be null. */
  public static boolean isEqual(String a, String b) {
    return Objects.equals(a, b);
  }

  /** True when the value is one of the values, ignoring case if asked. */
  public static boolean contains(String[] values, String value, boolean ignoreCase) {
    // A null entry in values throws. A null value never matches.
    for (String v : values) {
      if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value))
        return true;
    }
    return false;
  }

  public static String toLowerCase(String value) {
    return value == null ? null : value.toLowerCase();
  }

  public static String replace(String value, String oldText, String newText) {
    return value.replace(oldText, newText);
  }

  /** The key of a flattened response value at the path, its parts joined by '_'; with no path, the name. */
  public static String joinPath(String path, String name) {
    // With a path, the name is not used and leading slashes are dropped: "/json/result" gives
    // "json_result".
    return isNullOrEmpty(path) ? name : path.replaceAll("^/+", "").replace('/', '_');
  }

  /** The plain number of a currency text: "$1,200.00" gives "1200.00". */
  public static String normalizeCurrency(String value) {
    // Only digits, dots and minus signs remain, so "-$5" gives "-5".
    return value.replaceAll("[^0-9.\\-]", "");
  }

  public static String encodeBase64(String value) {
    return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
  }

  /** Copies each attribute of the inputs (a ScriptItem) to the target; an attribute the target has is kept unless overwrite. */
  public static void copyInputs(Object inputs, Record target, boolean overwrite) {
    // The inputs must be an RsbItem. Each Vector is copied, so the target and the inputs do not
    // share a list.
    Map attributes = ((RsbItem) inputs).getAttributes();
    for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
      String name = (String) it.next();
      if (overwrite || target.getValues(name) == null)
        target.setValues(name, new Vector((Vector) attributes.get(name)));
    }
  }

  /** Sets each path attribute of the target to its value; when there are fewer values, the last one repeats. */
  public static void setPaths(Record target, String[] paths, String[] values) throws FeedException {
    // Values must hold at least one entry, or the index is -1 and it throws. With 3 paths and 2
    // values, the third path gets values[1].
    for (int i = 0; i < paths.length; i++)
      target.set(paths[i], values[Math.min(i, values.length - 1)]);
  }

  public static void sort(List list, Comparator comparator) {
    Collections.sort(list, comparator);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    // Two nulls are equal; null and text are not.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** True or false for "true" or "false" in any case; the default for null or empty text; FormatException for other text. */
  public static boolean parseBoolean(String value, boolean def) {
    if (isNullOrEmpty(value))
      return def;
    // Only "true" or "false" in any case is accepted. " true" with a space throws.
    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
      throw new FormatException("'" + value + "' is not a boolean.");
    return value.equalsIgnoreCase("true");
  }

  /** True or false for "true" or "false" in any case; the default for any other text. */
  public static boolean toBoolean(String value, boolean def) {
    // Null or other text gives the default, while "FALSE" always gives false.
    return "true".equalsIgnoreCase(value) || (!"false".equalsIgnoreCase(value) && def);
  }

  /** The number in the text, or the default for text that is not a whole number. */
  public static int toInt(String value, int def) {
    try {
      // The text is trimmed first. Null, a fraction or a value beyond the int range such as
      // "3000000000" falls to the default.
      return Integer.parseInt(value.trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  /** The whole number in the text; FeedException for other text. */
  public static int toInt(String value) throws FeedException {
    try {
      return Integer.parseInt(value.trim());
    } catch (RuntimeException e) {
      // Null text also ends up here, reported as 'null'.
      throw new FeedException("500", "'" + value + "' is not a whole number.");
    }
  }

  /** The whole number in the text, 0 for none. */
  public static int parseInt(String value) {
    return toInt(value, 0);
  }

  public static long toLong(String value) throws QueryException {
    try {
      return Long.parseLong(value.trim());
    } catch (RuntimeException e) {
      // Null, fractions and values beyond the long range all raise the QueryException.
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
    // The keys come in the map's iteration order.
    return map.keySet().toArray(new String[0]);
  }

  /** Trimmed and lower-cased, so names compare ignoring case; null stays null. */
  public static String normalize(String value) {
    // " Name " and "NAME" both give "name".
    return value == null ? null : value.trim().toLowerCase();
  }

  /** Replaces each {n} in the pattern with args[n]; single quotes are kept as they are. */
  public static String format(String pattern, Object... args) {
    String result = pattern;
    // Placeholders are replaced in order of index, so an argument whose text holds a later "{n}"
    // gets that too. A null args array leaves the pattern unchanged. A null element becomes
    // "null".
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
    // A message of null falls back to the class name; an empty message is kept.
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }
}
