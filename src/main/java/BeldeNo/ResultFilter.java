package BeldeNo;

/** Decides which parts of a result are kept, and collects the lines of the kept text. */
public interface ResultFilter {
  /**
   * The boolean array lets the filter pass a flag back to the caller.
   */
  void match(byte[] data, String path, String name, String type, boolean[] continuation);

  void appendLine(String line);
}
