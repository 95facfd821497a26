package BeldeNo;

import java.util.Map;
import java.util.TreeMap;

/**
 * A column of a table schema: the properties of its Sys_TableColumns row, such as ColumnName,
 * DataTypeName, ColumnSize, IsKey, IsReadOnly, Description and other:internalname. Property
 * names ignore case.
 */
public class Column {
  private final String tableName;
  /**
   * Keys ignore case, so "columnname" finds ColumnName.
   */
  private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public Column(String tableName, Map<String, String> properties) {
    this.tableName = tableName;
    // The given map is copied, so later changes to it do not reach this column.
    this.properties.putAll(properties);
  }

  public String getName() {
    return getProperty("ColumnName");
  }

  public String getProperty(String key) {
    return properties.get(key);
  }

  /** The java.sql.Types code of DataTypeName. */
  public int getDataType() {
    return TypeUtil.getSqlType(getProperty("DataTypeName"));
  }

  public boolean isReadOnly() {
    // false when IsReadOnly is missing.
    return StringUtil.toBoolean(getProperty("IsReadOnly"), false);
  }

  public String getTableName() {
    return tableName;
  }

  public int getPrecision() {
    // 0 is the default passed to StringUtil.toInt.
    return StringUtil.toInt(getProperty("NumericPrecision"), 0);
  }

  public int getColumnSize() {
    return StringUtil.toInt(getProperty("ColumnSize"), 0);
  }

  public String getDescription() {
    return getProperty("Description");
  }
}
