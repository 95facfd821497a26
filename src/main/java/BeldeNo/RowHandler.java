package BeldeNo;

/** Receives the rows of a response. */
public interface RowHandler {
  /**
   * Called for each row; it may throw ProcessingException to report a failure.
   */
  void process(RowData row) throws ProcessingException;
}
