package BeldeNo;

import java.sql.Types;

public class AggregateNames {
  /** The name of the JSON kind of a java.sql.Types code: number, boolean or string. */
  public static String fromDataType(int sqlType) {
    // Codes not listed, such as Types.NUMERIC or Types.REAL, fall to "string".
    switch (sqlType) {
      case Types.INTEGER: case Types.BIGINT: case Types.DECIMAL: case Types.DOUBLE: case Types.FLOAT:
        return "number";
      case Types.BOOLEAN:
        return "boolean";
      default:
        return "string";
    }
  }
}
