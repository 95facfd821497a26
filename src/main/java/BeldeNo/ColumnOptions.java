package BeldeNo;

public class ColumnOptions {
  /** The delimiter characters of a list column, or null when none are set. */
  public static String getDelimiter(ColumnKey key) {
    // A null key gives null, the same as a key with no delimiter.
    return key == null ? null : key.delimiter;
  }
}
