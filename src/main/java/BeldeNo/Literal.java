package BeldeNo;

/** A constant: text, a number (BigDecimal), a boolean, NULL, or the list of an IN. */
public class Literal extends Expression {
  /**
   * A shared instance whose value is Java null.
   */
  private static final Literal NULL = new Literal(null);
  private final Object value;

  public Literal(Object value) {
    this.value = value;
  }

  public static Literal nullLiteral() {
    return NULL;
  }

  public Object getValue() {
    return value;
  }

  /**
   * The value does not depend on the row.
   */
  @Override
  Object value(RsbItem row) {
    return value;
  }
}
