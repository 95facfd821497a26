/*
 * Evaluates a comparison of two expressions against one row and returns a Boolean. IS and IS NOT
 * compare the isTrue results of both sides, IN and NOT IN scan a list on the right, LIKE and
 * CONTAINS match a case-insensitive pattern, and every other operator orders the two values
 * through compare.
 */
package BeldeNo;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Two values compared: as numbers when both are numbers, else as text. A comparison with a null
 * side is false, but for IS and IS NOT.
 */
public class Comparison extends BinaryExpression<ComparisonOperator> {
  public Comparison(ComparisonOperator operator, Expression left, Expression right) {
    super(operator, left, right);
  }

  @Override
  Object value(RsbItem row) throws ExpressionException {
    Object a = getLeft().value(row);
    Object b = getRight().value(row);
    switch (getOperator()) {
      case IS:
      case IS_NOT:
        // With a null right side, IS holds only for a null left: a=null, b=null gives true for IS
        // and false for IS NOT.
        boolean holds = b == null ? a == null : isTrue(a) == isTrue(b);
        return getOperator() == ComparisonOperator.IS ? holds : !holds;
      case IN:
      case NOT_IN:
        boolean found = false;
        for (Object item : (List<?>) b)
          found |= a != null && item != null && compare(a, item) == 0;
        // A null left is false for both IN and NOT IN; otherwise NOT IN holds only when no item
        // matched.
        return a != null && found == (getOperator() == ComparisonOperator.IN);
      default:
        if (a == null || b == null)
          return false;
    }
    if (getOperator() == ComparisonOperator.LIKE || getOperator() == ComparisonOperator.CONTAINS) {
      String pattern = getOperator() == ComparisonOperator.CONTAINS ? "%" + b + "%" : b.toString();
      // The pattern is quoted literally, an embedded \E is kept literal, % becomes .* and _
      // becomes any one character; CONTAINS "a_b" gives %a_b%, which matches "xAyb".
      String regex = ("\\Q" + pattern.replace("\\E", "\\E\\\\E\\Q") + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
      return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(a.toString()).matches();
    }
    int c = compare(a, b);
    switch (getOperator()) {
      case EQUAL: return c == 0;
      case NOT_EQUAL: return c != 0;
      case SMALLER: return c < 0;
      case SMALLER_EQUAL: return c <= 0;
      case BIGGER: return c > 0;
      default: return c >= 0;
    }
  }

  static int compare(Object a, Object b) {
    BigDecimal x = number(a), y = number(b);
    // Both values as numbers when both parse, so "10" is above "9"; otherwise string order, where
    // "10" is below "9".
    return x != null && y != null ? x.compareTo(y) : a.toString().compareTo(b.toString());
  }

  private static BigDecimal number(Object value) {
    if (value instanceof BigDecimal)
      return (BigDecimal) value;
    try {
      // Only BigDecimal and String values parse, with the string trimmed so " 5 " is 5.
      return value instanceof String ? new BigDecimal(((String) value).trim()) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
