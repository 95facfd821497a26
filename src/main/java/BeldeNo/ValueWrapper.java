/*
 * Holds one literal of a parsed statement; its kind follows the value's Java class, with
 * BigDecimal meaning a number.
 */
package BeldeNo;

import java.math.BigDecimal;

/** A value of a parsed statement: text, a number, a boolean or null. */
public class ValueWrapper {
  private final Object value;

  public ValueWrapper(Object value) {
    this.value = value;
  }

  public ValueType getType() {
    return value == null ? ValueType.NULL : value instanceof BigDecimal ? ValueType.NUMBER
        : value instanceof Boolean ? ValueType.BOOLEAN : ValueType.STRING;
  }

  public String getString(String defaultValue) {
    return value == null ? defaultValue : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
  }

  /**
   * Parses the plain text, so 12.0 gives 12, while 12.5, a value past int range or non-numeric
   * text throws.
   */
  public int getInt(int defaultValue) {
    return value == null ? defaultValue : new BigDecimal(getString(null)).intValueExact();
  }
}
