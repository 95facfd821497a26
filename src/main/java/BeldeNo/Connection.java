package BeldeNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A connection to a ServiceNow instance: its properties, its log, and what it keeps between
 * statements (the table list and the table schemas).
 */
public class Connection extends ConnectionProperties {
  /**
   * The table schemas kept between statements.
   */
  final Map<String, TableSchema> schemas = new HashMap<>();
  private TableDictionary tables;
  private Logger logger;

  public Connection(Properties properties) {
    super(properties);
    // logger stays null when Logfile is missing or empty.
    if (!StringUtil.isNullOrEmpty(get("Logfile")))
      logger = new Logger(get("Logfile"));
  }

  /** The log that the Logfile property names, or null. */
  public Logger getLogger() {
    return logger;
  }

  public String getCatalog() {
    return "CData";
  }

  public String getSchema() {
    return "ServiceNow";
  }

  /**
   * The tables of sys_db_object and, with IncludeDatabaseViews, the views of sys_db_view. A name
   * is shown with system_ for sys_, or as its label with UseDisplayTableNames; system tables are
   * listed only with IncludeSystemTables. Each carries other:internalname, other:parentsysid (its
   * own sys_id) and other:parenttableid (the table it extends). The list is kept when cached.
   */
  public TableDictionary listTables(String catalog, String schema, String tableName, boolean cached) throws QueryException {
    // With cached set and a list already made, that list is returned unchanged.
    if (cached && tables != null)
      return tables;
    // A config made just for this listing, with a new session and an empty input item.
    Config config = new Config(this, null, new Session(), new ScriptItem());
    ConnectionConfigurator.configure(config, config.getRecord());
    StringUtil.setPaths(config.getRecord(), new String[] {"/json/error/message", "/json/error/detail"}, new String[] {""});
    List<TableRecord> list = new ArrayList<>();
    SqlFeedQuery names = new SqlFeedQuery();
    // Each source pairs the table that is read with the type the listed tables get; views are read
    // only with IncludeDatabaseViews.
    for (String[] source : getBoolean("IncludeDatabaseViews", false)
        ? new String[][] {{"sys_db_object", "TABLE"}, {"sys_db_view", "VIEW"}} : new String[][] {{"sys_db_object", "TABLE"}}) {
      for (RowData row : fetch(config, source[0] + "?sysparm_fields=name,label,super_class,sys_id")) {
        String name = row.get("name");
        // Rows with no name are always skipped.
        if (StringUtil.isNullOrEmpty(name) || (!getBoolean("IncludeSystemTables", false) && names.isSystemTable(name)))
          continue;
        Map<String, String> properties = new HashMap<>();
        properties.put("other:internalname", SqlFeedQuery.normalizeTableName(name, true));
        properties.put("other:parentsysid", row.get("sys_id"));
        // super_class_value is preferred over super_class.
        properties.put("other:parenttableid", StringUtil.coalesce(row.get("super_class_value"), row.get("super_class")));
        // The label is used only when it is not empty; otherwise the normalized name is used.
        String shown = getBoolean("UseDisplayTableNames", false) && !StringUtil.isNullOrEmpty(row.get("label")) ? row.get("label")
            : SqlFeedQuery.normalizeTableName(name, true);
        list.add(new TableRecord(shown, source[1], properties));
      }
    }
    // The new list replaces any earlier one, even when cached is false.
    return tables = new TableDictionary(list);
  }

  /** All rows of a table query, page by page. */
  private static List<RowData> fetch(Config config, String query) throws QueryException {
    List<RowData> rows = new ArrayList<>();
    Record record = config.getRecord();
    // Rows per page come from PageSize, 10000 when it is not set.
    int pageSize = StringUtil.toInt(record.get("PageSize"), 10000);
    record.set("requesttype", "GET");
    record.set("jsonPath", "/json/result");
    RestRequest request;
    for (int offset = 0;; offset += pageSize) {
      // The offset grows by one page each pass: 0, 10000, 20000 with the default size.
      record.set("url", record.get("BaseUrl") + query + "&sysparm_limit=" + pageSize + "&sysparm_offset=" + offset);
      request = new RestRequest(config);
      // The rows of every page go into the same list.
      config.execute(request, record, rows::add);
      // With 25000 rows and 10000 per page, pages 0, 10000 and 20000 are read; 20000 + 10000
      // reaches 25000 and the loop stops.
      if (offset + pageSize >= request.getTotalCount())
        return rows;
    }
  }
}
