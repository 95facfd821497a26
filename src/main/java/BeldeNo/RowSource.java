package BeldeNo;

/** The values of the current row, by 0-based column index. */
public interface RowSource {
  /**
   * Index 0 is the first column; any failure is thrown as Exception.
   */
  Object getObject(int index) throws Exception;
}
