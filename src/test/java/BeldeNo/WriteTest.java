/*
 * Checks INSERT, UPDATE and DELETE against the instance. Each statement reports its affected-row
 * count as a one-line result, and values are converted before they are sent. A WHERE that cannot
 * be sent, or columns the instance does not store, end in an SQLException. The last test runs the
 * sys_data.rsd script directly with POST and reads its output items.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class WriteTest extends InstanceFixture {

  @Test
  void insertsUpdatesAndDeletesRows() throws Exception {
    assertEquals(List.of("1"), run(ADMIN, "INSERT INTO incident (short_description, priority) VALUES ('Printer jam', 3)"));
    List<String> inserted = run(ADMIN, "SELECT sys_id, priority FROM incident WHERE short_description = 'Printer jam'");
    assertEquals(2, inserted.size());
    // The instance gives the new row a sys_id of 32 lower-case hex digits.
    assertTrue(inserted.get(1).matches("[0-9a-f]{32}\\|3"), inserted.toString());
    assertEquals(List.of("1"), run(ADMIN, "UPDATE incident SET priority = 1 WHERE short_description = 'Printer jam'"));
    assertEquals("1", run(ADMIN, "SELECT priority FROM incident WHERE short_description = 'Printer jam'").get(1));
    // An UPDATE that matches nothing reports 0 rows rather than failing.
    assertEquals(List.of("0"), run(ADMIN, "UPDATE incident SET priority = 1 WHERE short_description = 'Nothing like it'"));
    String partial = "UPDATE incident SET priority = 4 WHERE NOT short_description = 'Printer jam' OR priority = 1";
    // The negated branch inside the OR cannot be turned into a request, so the whole statement is
    // quoted in the error.
    assertEquals("The WHERE clause of " + partial + " cannot be sent to the instance.", assertThrows(SQLException.class, () -> run(ADMIN, partial)).getMessage());
    String readOnly = "UPDATE incident SET sys_updated_on = '2020-01-01 00:00:00' WHERE short_description = 'Printer jam'";
    // The instance does not store sys_updated_on, so the check after the update fails;
    // ValidateUpdates=false skips that check.
    assertTrue(assertThrows(SQLException.class, () -> run(ADMIN, readOnly)).getMessage().startsWith("Some of your columns were not updated!"));
    assertEquals(List.of("1"), run(ADMIN + "ValidateUpdates=false", readOnly));
    assertEquals(List.of("1"), run(ADMIN, "DELETE FROM incident WHERE short_description = 'Printer jam'"));
    assertEquals(List.of("short_description"), run(ADMIN, "SELECT short_description FROM incident WHERE short_description = 'Printer jam'"));
  }

  @Test
  void valuesAreSentConverted() throws Exception {
    run(ADMIN, "INSERT INTO u_asset (u_name, u_active, u_duration, u_time, u_date, u_purchased) "
        + "VALUES ('Desk', 'yes', 90, '10:15', '2024-3-5', '2024-01-02T03:04:05+02:00')");
    // 'yes' reads back as false and '10:15' gains seconds. '2024-3-5' is padded, and 03:04:05 at
    // +02:00 is stored as 01:04:05.
    assertEquals("Desk|false|90|10:15:00|2024-03-05|2024-01-02 01:04:05",
        run(ADMIN, "SELECT u_name, u_active, u_duration, u_time, u_date, u_purchased FROM u_asset WHERE u_name = 'Desk'").get(1));
  }

  @Test
  void enforcedValuesWinInTheOutputRow() throws Exception {
    Properties p = new Properties();
    p.setProperty("Url", "http://127.0.0.1:" + instance.getPort());
    p.setProperty("User", "admin");
    p.setProperty("Password", "admin");
    p.setProperty("EnforceColumnValues", "true");
    SqlStatement statement = new SqlStatement("INSERT INTO incident (short_description, sys_updated_on) VALUES ('Enforced', '2020-01-01 00:00:00')");
    ScriptContext context = new ScriptContext();
    context.setObject("connection", new Connection(p));
    context.setObject("query", statement);
    context.setObject("session", new Session());
    // The script is compiled from sys_data.rsd and run as POST, with the connection, statement and
    // session set in the context.
    List<ScriptItem> out = Script.compile(ServiceDefinitions.getDefault().getDefinition("sys_data.rsd")).run("POST", context);
    // The first item carries the affected-row count; the second is the written row.
    assertEquals("1", out.get(0).getValue("@affectedrows"));
    // With EnforceColumnValues=true, the output row shows the sys_updated_on that was sent,
    // although the instance does not store it.
    assertEquals("2020-01-01 00:00:00", out.get(1).getValue("sys_updated_on"));
    assertEquals("Enforced", out.get(1).getValue("short_description"));
  }
}
