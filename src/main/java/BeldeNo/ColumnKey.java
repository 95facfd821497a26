package BeldeNo;

/** Identifies a list column; compared by identity. Holds the characters that delimit its values. */
public class ColumnKey {
  /**
   * equals is not overridden, so two keys with the same delimiter still differ.
   */
  final String delimiter;

  public ColumnKey(String delimiter) {
    this.delimiter = delimiter;
  }
}
