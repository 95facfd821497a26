/*
 * Reads column metadata through SELECTs on sys_tablecolumns: the order, types, keys and references
 * of a table's own and inherited columns. It also checks how connection settings change
 * descriptions, display-value columns, numeric precision and database views. A table with no
 * columns gives only the header, and the reason is logged when a log file is set.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableColumnsTest extends InstanceFixture {
  /**
   * The statement ends in "= " so that each test appends a quoted table name.
   */
  private static final String COLUMNS = "SELECT ColumnName, DataTypeName, IsKey, ColumnSize, References FROM sys_tablecolumns WHERE TableName = ";

  @Test
  void listsOwnAndInheritedColumnsInOrder() throws Exception {
    // sys_id is the only key and comes first, the rest follow alphabetically. Reference columns
    // name [system_user].[sys_id], and only active (0) and description (65536) report a size.
    assertEquals(List.of("ColumnName|DataTypeName|IsKey|ColumnSize|References", "sys_id|string|true|null|", "active|boolean|false|0|",
        "assigned_to|string|false|null|[system_user].[sys_id]", "assigned_to_link|string|false|null|", "business_duration|bigint|false|null|",
        "caller_id|string|false|null|[system_user].[sys_id]", "caller_id_link|string|false|null|", "category|string|false|null|",
        "description|string|false|65536|", "number|string|false|null|", "opened_at|datetime|false|null|", "priority|integer|false|null|",
        "short_description|string|false|null|", "sys_tags|varchar|false|null|", "sys_updated_on|datetime|false|null|"),
        run(ADMIN, COLUMNS + "'incident'"));
    // An unknown table is not an error: the result holds only the header.
    assertEquals(List.of("ColumnName"), run(ADMIN, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'nope'"));
    List<String> all = run(ADMIN, "SELECT TableName, ColumnName FROM sys_tablecolumns");
    // Without a TableName filter, the columns of every table are listed, task included.
    assertTrue(all.contains("u_asset|u_cost") && all.contains("system_user|email") && all.contains("task|number"));
  }

  @Test
  void descriptionsDisplayValuesAndPrecisionFollowTheConnection() throws Exception {
    String sql = "SELECT ColumnName, Description FROM sys_tablecolumns WHERE TableName = 'incident'";
    List<String> labels = run(ADMIN + "ShowDescriptions=ColumnLabels", sql);
    assertTrue(labels.contains("priority|Incident priority") && labels.contains("assigned_to|Assigned to"), labels.toString());
    assertTrue(run(ADMIN + "ShowDescriptions=ColumnComments", sql).contains("number|The task number."));
    // Without ShowDescriptions, Description is null.
    assertTrue(run(ADMIN, sql).contains("number|null"));
    List<String> user = run(ADMIN + "DisplayValue=all", "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'system_user'");
    assertTrue(user.contains("name_display_value") && user.contains("email_display_value"), user.toString());
    // {0} in DisplayValueColumnName is replaced by the column name, so name becomes dv_name.
    assertTrue(run(ADMIN + "DisplayValue=all;DisplayValueColumnName=dv_{0}", "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'system_user'")
        .contains("dv_name"));
    String precision = "SELECT ColumnName, NumericPrecision FROM sys_tablecolumns WHERE TableName = 'u_asset'";
    assertTrue(run(ADMIN, precision).contains("u_rate|10"));
    // u_rate reports a precision of 10, and MinimumDecimalPrecision=30 raises it to 30.
    assertTrue(run(ADMIN + "MinimumDecimalPrecision=30", precision).contains("u_rate|30"));
  }

  @Test
  void viewColumnsCarryTheirTablesPrefixes() throws Exception {
    // View columns keep their inc_ or usr_ prefix, and TableName gives the view's name.
    assertEquals(List.of("ColumnName|TableName", "inc_number|u_incident_user", "inc_short_description|u_incident_user", "usr_name|u_incident_user"),
        run(ADMIN + "IncludeDatabaseViews=true", "SELECT ColumnName, TableName FROM sys_tablecolumns WHERE TableName = 'u_incident_user'"));
    assertTrue(run(ADMIN + "IncludeDatabaseViews=true", "SELECT ColumnName, [other:projection] FROM sys_tablecolumns").contains("inc_number|inc_number"));
  }

  @Test
  void tablesWithoutColumnsAreLogged(@TempDir Path dir) throws Exception {
    Path log = dir.resolve("driver.log");
    // v_iostats lists no columns; with Logfile set, the reason is written to that file.
    assertEquals(List.of("ColumnName"), run(ADMIN + "IncludeSystemTables=true;Logfile=" + log,
        "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'v_iostats'"));
    assertTrue(Files.readString(log).contains("Unable to list columns for table that matches v_iostats."));
    // Without a log file, the same query still returns just the header and raises no error.
    assertEquals(List.of("ColumnName"), run(ADMIN + "IncludeSystemTables=true", "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'v_iostats'"));
  }
}
