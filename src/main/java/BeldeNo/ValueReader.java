package BeldeNo;

/** Reads the rows of a column value as named values. */
public interface ValueReader {
  /**
   * Any method may throw, so callers handle Exception.
   */
  void reset(boolean full) throws Exception;

  boolean hasNext() throws Exception;

  String getValue(String name) throws Exception;

  boolean matches(ColumnKey key);
}
