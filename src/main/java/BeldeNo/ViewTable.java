package BeldeNo;

/** A table of a database view: the view-table row's sys_id, the table, its variable prefix and the table's sys_id. */
public class ViewTable {
  /**
   * The fields are set once by the constructor with no checks.
   */
  public final String sysId;
  public final String tableName;
  public final String variablePrefix;
  public final String tableSysId;

  public ViewTable(String sysId, String tableName, String variablePrefix, String tableSysId) {
    this.sysId = sysId;
    this.tableName = tableName;
    this.variablePrefix = variablePrefix;
    this.tableSysId = tableSysId;
  }
}
