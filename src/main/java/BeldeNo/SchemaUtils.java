/*
 * Builds table schemas and caches them on the connection under the lower-cased table name, so each
 * table is described once per connection. A table with a definition script takes its columns from
 * the attr elements of the script's info block. Any other table takes them from the output rows of
 * a TableColumnLister run. Helpers also fetch a listed table record, the request's session and an
 * aggregate type code.
 */
package BeldeNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemaUtils {

  /**
   * The schema of a table, kept on the connection: a script table's from the attr list of its
   * rsb:info, any other table's from the rows servicenowadoListColumns gives for it.
   */
  public static TableSchema getTableSchema(Connection connection, String table) throws QueryException {
    // Lower-casing the key lets "Orders" and "orders" share one cached schema.
    String key = table.toLowerCase();
    TableSchema schema = connection.schemas.get(key);
    if (schema == null) {
      String script = ServiceDefinitions.getDefault().getDefinition(table + ".rsd");
      // A definition script, when present, is used instead of listing the columns.
      schema = script != null ? fromScript(table, script) : fromColumnRows(connection, table);
      connection.schemas.put(key, schema);
    }
    return schema;
  }

  private static TableSchema fromColumnRows(Connection connection, String table) throws QueryException {
    ScriptItem input = new ScriptItem();
    input.setValue("tableName", table, false);
    // A one-off request with a fresh session carries tableName to the lister, whose rows are then
    // read from its output.
    Config config = new Config(connection, null, new Session(), input);
    new TableColumnLister().setup(config);
    List<Column> columns = new ArrayList<>();
    for (ScriptItem row : config.getOutput().getRows()) {
      Map<String, String> properties = new HashMap<>();
      // Every attribute of a row becomes a column property under the same name.
      for (Object name : row.getAttributes().keySet())
        properties.put((String) name, row.getValue((String) name));
      columns.add(new Column(table, properties));
    }
    return new TableSchema(columns);
  }

  public static TableSchema loadTableSchema(Config request, String table) throws QueryException {
    return getTableSchema((Connection) request.getObject("connection"), table);
  }

  /** The columns of the attr elements of a script's rsb:info. */
  private static TableSchema fromScript(String table, String script) throws QueryException {
    List<Column> columns = new ArrayList<>();
    DomElement info = null;
    try {
      // Later info children overwrite earlier ones, so the last one found is used.
      for (DomElement child : Script.compile(script).getRoot().getChildren())
        info = "info".equals(TagNameSet.localName(child.name)) ? child : info;
    } catch (QueryException e) {
      // A QueryException passes through as is; any other ProcessingException is wrapped with its
      // code and message kept.
      throw e;
    } catch (ProcessingException e) {
      throw new QueryException(e.getCode(), e.getMessage(), e);
    }
    // Without an info element the schema has no columns.
    for (DomElement attr : info == null ? new ArrayList<DomElement>() : info.getChildren()) {
      if (!attr.name.equals("attr"))
        continue;
      Map<String, String> properties = new HashMap<>();
      for (DomAttribute a : attr.attributes)
        properties.put(a.getName(), a.getValue());
      // A trailing '#' is stripped, so name="tags#" gives the column tags; these four keys
      // overwrite raw attributes of the same name.
      properties.put("ColumnName", attr.getAttribute("name").replace("#", ""));
      // The type defaults to string and IsKey to false when the attribute is absent.
      properties.put("DataTypeName", StringUtil.coalesce(attr.getAttribute("xs:type"), "string"));
      properties.put("IsKey", StringUtil.coalesce(attr.getAttribute("key"), "false"));
      properties.put("Description", StringUtil.coalesce(attr.getAttribute("desc"), attr.getAttribute("description")));
      columns.add(new Column(table, properties));
    }
    return new TableSchema(columns);
  }

  /** The listed table of that name, or a bare record with no properties. */
  public static TableRecord getTable(Connection connection, String name, boolean cached) throws QueryException {
    TableRecord table = connection.listTables(null, null, null, cached).getTable(name);
    // An unknown name still yields a record, typed TABLE, with no properties.
    return table != null ? table : new TableRecord(name, "TABLE", new HashMap<>());
  }

  public static Session getSession(Config request) {
    return (Session) request.getObject("session");
  }

  /** The AggregateType of a name (string, number, boolean, aggregate), or the default. */
  public static int toAggregateType(String name, int defaultType) {
    // The position in the list is the code: "Number" becomes 1, while an unlisted "date" gives -1
    // and so the default.
    int i = java.util.Arrays.asList("string", "number", "boolean", "aggregate").indexOf(StringUtil.toLowerCase(name));
    return i == -1 ? defaultType : i;
  }
}
