package BeldeNo;

import java.sql.Types;

/** Maps the driver's data type names to java.sql.Types and back. */
public class TypeUtil {
  /**
   * NAMES and TYPES are parallel: same length, entry i of one pairs with entry i of the other.
   */
  private static final String[] NAMES = {"string", "varchar", "integer", "int", "bigint", "long", "decimal", "double",
      "float", "boolean", "date", "datetime", "timestamp", "time"};
  private static final int[] TYPES = {Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.INTEGER, Types.BIGINT,
      Types.BIGINT, Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.BOOLEAN, Types.DATE, Types.TIMESTAMP,
      Types.TIMESTAMP, Types.TIME};

  /** The java.sql.Types code of a type name; an unknown or missing name is VARCHAR. */
  public static int getSqlType(String typeName) {
    // A null name skips the loop and gives VARCHAR.
    for (int i = 0; typeName != null && i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(typeName))
        return TYPES[i];
    }
    return Types.VARCHAR;
  }

  /** The first type name of a java.sql.Types code; "string" for an unknown code. */
  public static String getTypeName(int sqlType) {
    // Several names share a code and the first wins: VARCHAR gives "string", TIMESTAMP gives
    // "datetime".
    for (int i = 0; i < TYPES.length; i++) {
      if (TYPES[i] == sqlType)
        return NAMES[i];
    }
    return "string";
  }
}
