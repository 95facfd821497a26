package BeldeNo;

import java.util.ArrayList;
import java.util.List;

/** One side of a comparison as it is sent: a column or a value. */
public class Operand {
  /** The text sent for this side: the column's service name, or the value. */
  public String text;
  /** The column, for a column side. */
  public Column column;
  private String name;
  private final List<String> values = new ArrayList<>();
  private ValueType valueType = ValueType.NULL;

  public String getName() {
    return name;
  }

  public List<String> getValues() {
    return values;
  }

  public ValueType getValueType() {
    return valueType;
  }

  void setColumn(Column column, String text) {
    this.column = column;
    this.name = column.getName();
    this.text = text;
  }

  /**
   * Values accumulate: a second list appends to the same values.
   */
  void setValue(Object value) {
    ValueWrapper wrapper = new ValueWrapper(value);
    // A list, as the values of an IN, counts as text. Its items go to values and text stays null.
    valueType = value instanceof List ? ValueType.STRING : wrapper.getType();
    text = value instanceof List ? null : wrapper.getString(null);
    if (value instanceof List) {
      for (Object item : (List<?>) value)
        values.add(new ValueWrapper(item).getString(""));
    }
  }
}
