package BeldeNo;

/** Receives the values of delimited text, one call per value and one per line end. */
public interface ParseHandler {
  void addColumn(String name);

  /**
   * Called after the last value of each line.
   */
  void endRow();
}
