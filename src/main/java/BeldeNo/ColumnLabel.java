package BeldeNo;

/** The label of a column (element) from sys_documentation. */
public class ColumnLabel {
  public final String element;
  public final String label;

  /**
   * Both values are kept exactly as given.
   */
  public ColumnLabel(String element, String label) {
    this.element = element;
    this.label = label;
  }
}
