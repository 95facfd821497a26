/*
 * Checks how QueryBuilder turns parsed SQL into ServiceNow's sysparm_* query string, and how
 * Expression evaluates conditions against a row. incident() builds a fixed TableSchema. builder
 * parses the SQL, sets the page limit to 10000 and takes max rows from the statement's LIMIT.
 * filter cuts out the sysparm_query value and URL-decodes it. Some conditions produce no filter at
 * all, which leaves only the default ORDERBYsys_id.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class QueryBuilderTest {

  static TableSchema incident() {
    // Each row gives a column name and type, optionally followed by one extra property key and
    // value; priority has internal type integer, and business_duration has glide_duration.
    String[][] defs = {{"sys_id", "string", "other:isResourceId", "true"}, {"number", "string"}, {"short_description", "string"},
        {"priority", "integer", "other:internaldatatype", "integer"}, {"opened_at", "datetime"}, {"due", "date"},
        {"business_duration", "bigint", "other:internaldatatype", "glide_duration"}, {"price", "decimal"}};
    List<Column> columns = new ArrayList<>();
    for (String[] d : defs) {
      // The map is copied into a HashMap because Map.of is immutable and a put may follow.
      Map<String, String> p = new HashMap<>(Map.of("ColumnName", d[0], "DataTypeName", d[1]));
      if (d.length > 2)
        p.put(d[2], d[3]);
      columns.add(new Column("incident", p));
    }
    return new TableSchema(columns);
  }

  private static QueryBuilder builder(String sql) throws Exception {
    Query query = (Query) new SqlStatement(sql).getStatement();
    QueryBuilder builder = new QueryBuilder(query, incident());
    builder.setLimit(10000);
    // With LIMIT 5 the query asks for 5 rows; with no LIMIT the 10000 stays, as the SELECT * case
    // shows.
    builder.setMaxRows(query.getInfo().getLimit().getInt(0));
    return builder;
  }

  private static String build(String sql) throws Exception {
    // The SQL is parsed a second time to get the Query passed to buildQuery, separate from the one
    // the builder was made with.
    return builder(sql).buildQuery((Query) new SqlStatement(sql).getStatement());
  }

  private static String filter(String where) throws Exception {
    String q = build("SELECT * FROM incident WHERE " + where);
    // 14 is the length of "sysparm_query=", and the value ends where "&sysparm_limit" begins.
    return java.net.URLDecoder.decode(q.substring(q.indexOf("sysparm_query=") + 14, q.indexOf("&sysparm_limit")), "UTF-8");
  }

  @Test
  void buildsFieldsFilterOrderAndLimit() throws Exception {
    // Fields follow the select order, AND becomes ^ (encoded %5E), LIKE 'Email%' becomes
    // STARTSWITH, and ORDER BY ... DESC becomes ORDERBYDESC.
    assertEquals("?sysparm_fields=number,short_description&sysparm_query=priority%3D1%5Eshort_descriptionSTARTSWITHEmail%5EORDERBYDESCsys_id&sysparm_limit=5&",
        build("SELECT number, short_description FROM incident WHERE priority = 1 AND short_description LIKE 'Email%' ORDER BY sys_id DESC LIMIT 5"));
    // A bracketed table name is accepted; without an ORDER BY the builder adds ORDERBYsys_id.
    assertEquals("?sysparm_query=ORDERBYsys_id&sysparm_limit=10000&", build("SELECT * FROM [incident]"));
  }

  @Test
  void buildsAggregatesGroupByAndHaving() throws Exception {
    String sql = "SELECT priority, COUNT(*) AS n, SUM(price) AS total FROM incident GROUP BY priority HAVING SUM(price) > 10";
    QueryBuilder builder = builder(sql);
    String q = builder.buildQuery((Query) new SqlStatement(sql).getStatement());
    // HAVING is sent as function^field^operator^value, so here it reads SUM^price^>^10.
    for (String part : new String[] {"sysparm_count=true&", "sysparm_sum_fields=price&", "sysparm_group_by=priority&", "sysparm_having=SUM%5Eprice%5E%3E%5E10&"})
      assertTrue(q.contains(part), q);
    // stats maps the service's result fields back to the SQL aliases.
    assertEquals(Map.of("stats_count", "n", "stats_sum_price", "total"), builder.stats);
    assertEquals("Aggregate functions require exactly 1 parameter!",
        assertThrows(QueryException.class, () -> build("SELECT SUM(price, priority) FROM incident")).getMessage());
    assertEquals("Column 'nothing' is not recognized!",
        assertThrows(QueryException.class, () -> build("SELECT SUM(nothing) FROM incident")).getMessage());
  }

  @Test
  void writesEachConditionAsTheServiceTakesIt() throws Exception {
    // IS NULL becomes ISEMPTY for both the integer and the datetime column.
    assertEquals("priorityISEMPTY^ORDERBYsys_id", filter("priority IS NULL"));
    assertEquals("priorityISNOTEMPTY^ORDERBYsys_id", filter("priority IS NOT NULL"));
    assertEquals("opened_atISEMPTY^ORDERBYsys_id", filter("opened_at IS NULL"));
    // LIKE '%' matches anything, so no condition is sent.
    assertEquals("ORDERBYsys_id", filter("short_description LIKE '%'"));
    // NOT LIKE '%x%' is sent as "NOT LIKEx" with the wildcards stripped.
    assertEquals("short_descriptionNOT LIKEx^ORDERBYsys_id", filter("short_description NOT LIKE '%x%'"));
    assertEquals("short_descriptionENDSWITHx^ORDERBYsys_id", filter("short_description LIKE '%x'"));
    // The '_' pattern isn't written, and the whole OR disappears with it, not just that one side.
    assertEquals("ORDERBYsys_id", filter("priority = 1 OR short_description LIKE 'a_b'"));
    assertEquals("priority=1^ORpriority=2^ORDERBYsys_id", filter("priority = 1 OR priority = 2"));
    assertEquals("priorityIN1,2^ORDERBYsys_id", filter("priority IN (1, 2)"));
    assertEquals("short_descriptionLIKEjam^ORDERBYsys_id", filter("CONTAINS(short_description, 'jam')"));
    // On the glide_duration column, 90 seconds is sent as 1970-01-01 00:01:30, i.e. one minute
    // thirty after the epoch.
    assertEquals("business_duration=1970-01-01 00:01:30^ORDERBYsys_id", filter("business_duration = 90"));
    // The +02:00 offset is shifted to UTC: 03:04:05 minus two hours gives 01:04:05.
    assertEquals("opened_at>2024-01-02 01:04:05^ORDERBYsys_id", filter("opened_at > '2024-01-02T03:04:05+02:00'"));
    // Month and day are zero-padded, so 2024-3-1 becomes 2024-03-01.
    assertEquals("due<=2024-03-01^ORDERBYsys_id", filter("due <= '2024-3-1'"));
    assertEquals("Functions are not supported in order by .",
        assertThrows(QueryException.class, () -> build("SELECT * FROM incident ORDER BY LOWER(number)")).getMessage());
  }

  @Test
  void evaluatesConditionsAndReportsSyntaxErrors() throws Exception {
    // With a null row, constants still evaluate; 'a' = 'a' is true and 2 > 10 is false, so AND
    // yields "false".
    assertEquals("false", Expression.parse("'a' = 'a' AND 2 > 10", 1).evaluate(null));
    // The left side is already true, so x is never looked up, unlike the name lookup with a null
    // row further down, which throws.
    assertEquals("true", Expression.parse("NOT ('b' < 'a') OR x = 1", 1).evaluate(null));
    RsbItem row = new RsbItem(false);
    row.setValue("Name", "incident", false);
    row.setValue("Count", "9", false);
    // Names match without regard to case (name to Name, count to Count), and a column absent from
    // the row counts as NULL.
    assertEquals("true", Expression.parse("name LIKE 'inc%' AND count < 10 AND count IN (8, 9) AND other IS NULL", 1).evaluate(row));
    // As text, '9' > '10' would be true, so "false" shows the comparison is numeric even against a
    // quoted '10'.
    assertEquals("false", Expression.parse("count > '10' OR CONTAINS(name, 'x')", 1).evaluate(row));
    assertThrows(ExpressionException.class, () -> Expression.parse("name = 'a'", 1).evaluate(null));
    // Position 7 is just past "SELECT ", where FROM stands in place of a column name.
    assertEquals("Syntax error at position 7: expected a name.",
        assertThrows(QueryException.class, () -> new SqlStatement("SELECT FROM incident")).getMessage());
    // Counting from 0, the unclosed quote starts at position 26.
    assertTrue(assertThrows(QueryException.class, () -> new SqlStatement("SELECT * FROM t WHERE a = 'x")).getMessage().contains("position 26"));
  }

  @Test
  void joinCriteriaAreRecordedAsErrors() throws Exception {
    List<Exception> errors = new ArrayList<>();
    // Errors are added to the given list rather than thrown.
    CriteriaInJoinChecker checker = new CriteriaInJoinChecker(new SqlModel(), errors);
    checker.check(new SqlStatement("SELECT * FROM incident").getStatement());
    assertTrue(errors.isEmpty());
    checker.check(new SqlStatement("SELECT * FROM incident i JOIN sys_user u ON i.caller_id = u.sys_id").getStatement());
    assertEquals(1, errors.size());
    assertTrue(errors.get(0).getMessage().contains("sys_user"));
  }
}
