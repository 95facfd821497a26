package BeldeNo;

/** A table a statement names. */
public class TableRef {
  /**
   * The name keeps the case the statement used.
   */
  private final String name;

  public TableRef(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
