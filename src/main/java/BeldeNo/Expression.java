package BeldeNo;

import java.math.BigDecimal;

/**
 * A node of a parsed SQL condition or value. It also evaluates itself: with no row for constant
 * expressions such as those of script conditions, or with a row whose attributes are the columns.
 */
public abstract class Expression implements SelectItem {
  private String alias;

  /** Parses an expression or condition, as in a WHERE clause; mode 1 is a script condition. */
  public static Expression parse(String text, int mode) throws ExpressionException {
    return new SqlParser(text).parseExpression();
  }

  public String getAlias() {
    return alias;
  }

  void setAlias(String alias) {
    this.alias = alias;
  }

  /** The value with the columns of the row (null for none): "true" or "false" for a condition. */
  public String evaluate(RsbItem row) throws ExpressionException {
    return new ValueWrapper(value(row)).getString(null);
  }

  /** The value of a constant expression. */
  public ValueWrapper getResult() throws ExpressionException {
    return new ValueWrapper(value(null));
  }

  /**
   * row is null when constants are evaluated, so implementations must accept null.
   */
  abstract Object value(RsbItem row) throws ExpressionException;

  /**
   * A BigDecimal holds when it is non-zero, so 0.00 is false. Text holds only when it reads "true"
   * in any case, so "1" is false. null is false.
   */
  static boolean isTrue(Object value) {
    if (value instanceof BigDecimal)
      return ((BigDecimal) value).signum() != 0;
    return value != null && (Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(value.toString()));
  }
}
