/*
 * Runs SQL through DriverManager against the local instance to check the driver's system tables
 * and its error reporting. sys_connect reports whether the credentials work. sys_tables lists
 * tables filtered by connection options. Parse and planning failures reach the caller as
 * SQLException.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import org.junit.jupiter.api.Test;

class DriverTest extends InstanceFixture {

  @Test
  void sysConnectTestsTheConnection() throws Exception {
    // The result is one label line, "success", and one row, "true".
    assertEquals(List.of("success", "true"), run(ADMIN, "SELECT * FROM sys_connect"));
    assertTrue(assertThrows(SQLException.class, () -> run("User=admin;Password=wrong;", "SELECT * FROM sys_connect"))
        .getMessage().contains("401"));
    // This URL is written by hand without Url, and the error only appears when the query runs, not
    // at getConnection.
    assertEquals("Parameter url is required in the connection string",
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:servicenow:User=admin;Password=admin")
            .createStatement().executeQuery("SELECT * FROM sys_connect")).getMessage());
    // An Instance value given as a full http URL is rejected as an invalid format.
    assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:servicenow:Instance=http://x;User=a;Password=b")
        .createStatement().executeQuery("SELECT * FROM sys_connect")).getMessage().startsWith("Instance connection string option is of an invalid format."));
  }

  @Test
  void sysTablesListsTablesByTheConnectionsRules() throws Exception {
    List<String> tables = run(ADMIN, "SELECT TableName, TableType FROM sys_tables");
    assertTrue(tables.contains("incident|TABLE") && tables.contains("system_user|TABLE"), tables.toString());
    // By default sys_tables leaves out both system tables and database views.
    assertFalse(tables.contains("v_iostats|TABLE") || tables.contains("u_incident_user|VIEW"));
    assertTrue(run(ADMIN + "IncludeDatabaseViews=true", "SELECT TableName, TableType FROM sys_tables").contains("u_incident_user|VIEW"));
    assertTrue(run(ADMIN + "IncludeSystemTables=true", "SELECT TableName FROM sys_tables").contains("v_iostats"));
    // With UseDisplayTableNames the label "Incident" appears in place of the name incident.
    assertTrue(run(ADMIN + "UseDisplayTableNames=true", "SELECT TableName FROM sys_tables").contains("Incident"));
    assertEquals(List.of("TableName|CatalogName|SchemaName", "incident|CData|ServiceNow"),
        run(ADMIN, "SELECT TableName, CatalogName, SchemaName FROM sys_tables WHERE TableName = 'incident'"));
  }

  @Test
  void statementErrorsAreSqlExceptions() throws Exception {
    // A join is refused with a message that names the joined table.
    assertTrue(assertThrows(SQLException.class, () -> run(ADMIN, "SELECT * FROM incident i JOIN sys_user u ON i.caller_id = u.sys_id"))
        .getMessage().contains("sys_user"));
    // The misspelled keyword is reported at position 0, the start of the statement.
    assertTrue(assertThrows(SQLException.class, () -> run(ADMIN, "SELEC * FROM x")).getMessage().contains("position 0"));
    // prepareStatement is not supported on these connections.
    assertThrows(SQLFeatureNotSupportedException.class, () -> DriverManager.getConnection(url(ADMIN)).prepareStatement("SELECT 1"));
  }
}
