/*
 * Runs SELECT statements end to end through the fixture's run helper. As the assertions show, run
 * returns the header line and then one line per row, with the values joined by "|". The tests
 * cover filtering, ordering, limits and paging, reference display modes, value conversion,
 * aggregates, catalog items and database views. They also check the exact SQLException text for
 * statements that are refused.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import org.junit.jupiter.api.Test;

class SelectTest extends InstanceFixture {

  @Test
  void selectsFilteredOrderedLimitedAndAllColumns() throws Exception {
    // priority <= 2 keeps INC0001 (1), INC0003 (2) and INC0005 (2). Ordered by sys_id, these are
    // the first three, so LIMIT 3 returns exactly them.
    assertEquals(List.of("number|short_description|priority", "INC0001|Email server down|1", "INC0003|Email delayed|2", "INC0005|VPN drops|2"),
        run(ADMIN, "SELECT number, short_description, priority FROM incident WHERE priority <= 2 ORDER BY sys_id LIMIT 3"));
    List<String> all = run(ADMIN, "SELECT * FROM incident");
    // sys_id comes first and the other columns follow in alphabetical order, each _link column
    // beside its reference.
    assertEquals("sys_id|active|assigned_to|assigned_to_link|business_duration|caller_id|caller_id_link|category|description|number|opened_at"
        + "|priority|short_description|sys_tags|sys_updated_on", all.get(0));
    assertEquals(6, all.size());
    // With PageSize=2 the five rows arrive over several pages, and all of them must still come
    // back in order.
    assertEquals(List.of("number", "INC0001", "INC0002", "INC0003", "INC0004", "INC0005"), run(ADMIN + "PageSize=2", "SELECT number FROM incident"));
    assertEquals(List.of("number", "INC0001", "INC0002", "INC0003"), run(ADMIN + "PageSize=2", "SELECT number FROM incident LIMIT 3"));
    // The preemptive timeout fails the test instead of hanging if a page size of 0 never advances
    // the paging; all five rows must still arrive.
    assertEquals(6, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> run(ADMIN + "PageSize=0", "SELECT number FROM incident")).size());
  }

  @Test
  void rowsAreCheckedSortedAndCutWhereTheRequestCannot() throws Exception {
    // Both matches start with E and have an l later, so the LIKE pattern itself is applied, not
    // just a contains test.
    assertEquals(List.of("number", "INC0001", "INC0003"), run(ADMIN, "SELECT number FROM incident WHERE short_description LIKE 'E%l%'"));
    // NOT priority = 1 drops INC0001, and LIMIT 2 then keeps INC0002 (3) and INC0003 (2).
    assertEquals(List.of("number", "INC0002", "INC0003"), run(ADMIN, "SELECT number FROM incident WHERE NOT priority = 1 LIMIT 2"));
    assertEquals(List.of("number", "INC0001", "INC0005"), run(ADMIN, "SELECT number FROM incident WHERE priority = 1 OR short_description LIKE 'V%s'"));
    // Descending priority puts INC0004 (4) before INC0002 (3); the alias n renames the header.
    assertEquals(List.of("n", "INC0004", "INC0002"), run(ADMIN, "SELECT number AS n FROM incident ORDER BY priority DESC, number DESC LIMIT 2"));
    // ORDER BY can use the alias p, and the two priority-2 rows are split by number.
    assertEquals(List.of("number|p", "INC0001|1", "INC0003|2", "INC0005|2", "INC0002|3", "INC0004|4"),
        run(ADMIN, "SELECT number, priority AS p FROM incident ORDER BY p, number"));
  }

  @Test
  void referencesFollowTheDisplayValueMode() throws Exception {
    String sql = "SELECT number, caller_id FROM incident WHERE number = 'INC0001'";
    String id = "INC0001|1a020000000000000000000000000000";
    assertEquals(id, run(ADMIN + "DisplayValue=false", sql).get(1));
    assertEquals("INC0001|Beth Anglin", run(ADMIN + "DisplayValue=true", sql).get(1));
    // DisplayValue=all gives both forms: the sys_id in caller_id and the name in
    // caller_id_display_value.
    assertEquals(id + "|Beth Anglin", run(ADMIN + "DisplayValue=all", sql.replace("caller_id", "caller_id, caller_id_display_value")).get(1));
    assertEquals(id, run(ADMIN + "ExcludeReferenceLink=true", sql).get(1));
    assertEquals("INC0001|Beth Anglin", run(ADMIN + "ExcludeReferenceLink=true;DisplayValue=true", sql).get(1));
  }

  @Test
  void convertsDurationsTimesAndCurrencies() throws Exception {
    assertEquals(List.of("u_name|u_duration|u_time|u_cost", "Laptop|5400|09:30:00|1200.50", "Monitor|0|17:45:10|250"),
        run(ADMIN, "SELECT u_name, u_duration, u_time, u_cost FROM u_asset"));
  }

  @Test
  void aggregatesGroupAndFilterGroups() throws Exception {
    assertEquals(List.of("priority|n|total", "1|1|1", "2|2|4", "3|1|3", "4|1|4"),
        run(ADMIN, "SELECT priority, COUNT(*) AS n, SUM(priority) AS total FROM incident GROUP BY priority"));
    // Without GROUP BY, one row covers all five incidents: count 5 and sum 1 + 2 + 2 + 3 + 4 = 12.
    assertEquals(List.of("n|total", "5|12"), run(ADMIN, "SELECT COUNT(*) AS n, SUM(priority) AS total FROM incident"));
    assertEquals(List.of("category|n", "network|2"), run(ADMIN, "SELECT category, COUNT(*) AS n FROM incident GROUP BY category HAVING COUNT(*) > 1"));
  }

  @Test
  void itemsComeFromTheServiceCatalog() throws Exception {
    assertEquals(List.of("Name|Price", "Standard Laptop|1200.00", "Office Suite|349.99"), run(ADMIN, "SELECT Name, Price FROM items WHERE Price > 100"));
  }

  @Test
  void databaseViewsAreReadLikeTables() throws Exception {
    // The view's columns carry the prefixes inc_ and usr_, and it is only read with
    // IncludeDatabaseViews=true.
    assertEquals(List.of("inc_number|usr_name", "INC0002|Fred Luddy"),
        run(ADMIN + "IncludeDatabaseViews=true", "SELECT inc_number, usr_name FROM u_incident_user WHERE inc_number = 'INC0002'"));
  }

  @Test
  void errorsAreSqlExceptions() {
    // The messages are compared whole, including the space before the final period.
    assertEquals("Functions are not supported in order by .",
        assertThrows(SQLException.class, () -> run(ADMIN, "SELECT * FROM incident ORDER BY LOWER(number)")).getMessage());
    assertEquals("Column 'nothing' is not recognized!", assertThrows(SQLException.class, () -> run(ADMIN, "SELECT SUM(nothing) FROM incident")).getMessage());
    assertTrue(assertThrows(SQLException.class, () -> run(ADMIN, "SELECT * FROM nope")).getMessage().contains("Invalid table nope"));
    assertEquals("Aggregates are not supported for the table sys_tables.",
        assertThrows(SQLException.class, () -> run(ADMIN, "SELECT COUNT(*) FROM sys_tables")).getMessage());
    // This NOT filter works on a plain SELECT above, but is refused once aggregates are asked for.
    assertEquals("The WHERE clause cannot be used with aggregates for the table incident.",
        assertThrows(SQLException.class, () -> run(ADMIN, "SELECT COUNT(*) FROM incident WHERE NOT priority = 1")).getMessage());
    // A negated HAVING is refused, as is a HAVING without GROUP BY below.
    assertEquals("This HAVING clause is not supported for the table incident.", assertThrows(SQLException.class,
        () -> run(ADMIN, "SELECT category, COUNT(*) FROM incident GROUP BY category HAVING NOT COUNT(*) > 1")).getMessage());
    assertEquals("This HAVING clause is not supported for the table incident.", assertThrows(SQLException.class,
        () -> run(ADMIN, "SELECT COUNT(*) FROM incident HAVING COUNT(*) > 10")).getMessage());
  }
}
