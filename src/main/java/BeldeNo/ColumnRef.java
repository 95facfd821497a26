package BeldeNo;

import java.util.Vector;

/** A column by name; its value is the first value of that attribute of the row. */
public class ColumnRef extends Expression {
  private final String name;

  public ColumnRef(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  Object value(RsbItem row) throws ExpressionException {
    if (row == null)
      throw new ExpressionException("The column " + name + " has no value here.");
    // The row is looked up by the lower-cased name unless it is case sensitive. Only the first
    // value counts, and no values gives null.
    Vector values = row.getValues(row.isCaseSensitive() ? name : name.toLowerCase());
    return values == null || values.isEmpty() ? null : values.get(0);
  }
}
