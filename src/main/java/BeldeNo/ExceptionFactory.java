package BeldeNo;

public class ExceptionFactory {
  /** Builds a QueryException whose message has each {n} replaced by args[n]. */
  public static QueryException create(String code, String message, Object... args) {
    // For example ("Table {0} has no column {1}", "a", "b") gives "Table a has no column b".
    return new QueryException(code, StringUtil.format(message, args));
  }
}
