package BeldeNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base class for queries that send rows to a table as JSON bodies. Provides
 * common logic and data members shared by these queries.
 */
public class SqlFeedQuery {

  /** A record with a result. */
  protected Record record = null;

  /** The connection handle. */
  protected Connection connection = null;

  /** The begin query request. */
  protected Config request = null;

  /** The query definition. */
  protected SqlStatement query = null;

  /** The query builder. */
  protected QueryBuilder writer = null;

  /** The Statement. */
  protected Request statement;

  /** The table schema. */
  protected TableSchema columns;

  /** Determines the behavior of display values. */
  protected DisplayMode displayMode;

  /** The column suffix that will be used when returning display values. */
  protected String displayColumnSuffix;

  /** Indicates whether the display table names needs to be used. */
  protected boolean useDisplayTableNames;

  /** Indicates whether the reference links will be excluded. */
  protected boolean excludeReferenceLink;

  /** Indicates whether the updates should be validated or not. */
  protected boolean validateUpdates;

  /** Indicates whether passed values should be enforced on the resultset. */
  private boolean enforceColumnValues;

  /** The number of records to fetch in a single block. */
  private int pageSize;

  /** Rows read. */
  protected ArrayList<Record> rows = new ArrayList<Record>();

  /** Written columns and their values. */
  private ArrayList<ColumnValue> valueEntries;

  /**
   * Initialize common data members.
   * 
   * @param req The begin query request.
   * @throws QueryException When an error occurs.
   */
  protected void init(Config req) throws QueryException {
    request = req;
    connection = (Connection) req.getObject("connection");
    query = (SqlStatement) request.getObject("query");
    record = req.getRecord();

    // The request inputs are copied into the record before the settings below are read from it.
    StringUtil.copyInputs(req.getInputs(), record, false);

    // Error paths of the JSON response.
    StringUtil.setPaths(
        record,
        new String[] { "/json/error/message", "/json/error/detail" },
        new String[] { "" });

    // Configure the connection.
    ConnectionConfigurator.configure(req, record);

    // Display mode for this query.
    displayMode = parseDisplayMode(StringUtil.coalesce(record.getValue("DisplayValue"), "false"));

    // Suffix for display columns.
    displayColumnSuffix = StringUtil.coalesce(connection.get("DisplayValueColumnName"), "{0}_display_value");

    // Should we exclude the reference link.
    excludeReferenceLink = StringUtil.toBoolean(connection.get("ExcludeReferenceLink"), false);

    // Check that all updates take place after issuing an update query.
    validateUpdates = StringUtil.toBoolean(connection.get("ValidateUpdates"), true);

    // Should we use display table names?
    useDisplayTableNames = StringUtil.toBoolean(connection.get("UseDisplayTableNames"), false);

    // Should we enforce column values?
    enforceColumnValues = StringUtil.toBoolean(connection.get("EnforceColumnValues"), false);

    // Number of records per page.
    pageSize = StringUtil.toInt(record.getValue("PageSize"), 10000);
  }

  /**
   * Prepare the statement and the query builder.
   * 
   * @param req The begin query request.
   * @param type The statement type.
   * @throws QueryException When an error occurs.
   */
  protected void prepare(Config req, StatementType type) throws QueryException {
    // init must run first so query, connection and pageSize are set before validation and builder
    // setup.
    init(req);

    // Make sure we got a query body.
    if (query == null) {
      throw ExceptionFactory.create(
          "500",
          "The SQL statement must not be empty.");
    }
    // Throw exception if statement types mismatch.
    else if (query.getType() != type) {
      throw ExceptionFactory.create(
          "500",
          "The SQL statement '{0}' is not supported.",
          query.getText());
    }

    // Get the statement.
    statement = query.getStatement();

    // Get the schema for the driving table.
    columns = SchemaUtils.getTableSchema(connection, statement.getTableName());

    // Prepare the query builder.
    writer = new QueryBuilder(statement);
    // The table is registered under its lower-cased name.
    writer.addSchema(statement.getTableName().toLowerCase(), columns);

    // Set the number of records to return in a single block.
    writer.setLimit(pageSize);

    // Set the row count given by the statement.
    writer.setMaxRows(countRows(statement));

    // Set the next record.
    writer.setOffset(StringUtil.toInt(req.getInput("rows@next"), 0));
  }

  /**
   * Store the paging tokens in the session unless they are already there.
   * 
   * @param statement The statement to execute.
   * @param batchRecords The upper bound of the tokens.
   * @throws QueryException When an error occurs.
   */
  protected void setBatchTokens(Request statement, int batchRecords) throws QueryException {
    Session session = SchemaUtils.getSession(request);
    TokenList tokens = (TokenList) session.get("tokenlist");

    // No need to insert the tokens if it is already set.
    if (tokens != null) {
      // Tokens are created once per session; later calls keep the existing list even if the limit
      // differs.
      return;
    }

    int rows = countRows(statement);

    // Adjust the number of tokens for a statement that has a limit.
    if (rows > 0) {
      // A positive statement limit caps the range, e.g. limit 25000 with batchRecords 50000
      // becomes 25000.
      batchRecords = Math.min(rows, batchRecords);
    }

    // Pre-populate all the tokens.
    tokens = new TokenList();
    // Tokens hold the start offsets of each page after the first, e.g. pageSize 10000 and 25000
    // rows give "10000" and "20000".
    for (int i = pageSize; i < batchRecords; i += pageSize) {
      tokens.add(StringUtil.valueOf(i));
    }
    session.put("tokenlist", tokens);
  }

  /**
   * Return the row count given by a statement.
   * 
   * @param statement The request to evaluate.
   * @return The row count, or 0 if none is known.
   */
  private static int countRows(Request statement) {
    int count = 0;
    QueryInfo info = null;
    
    // Query statements.
    if (statement instanceof Query) {
      info = ((Query)statement).getInfo();
    }
    // Non-query statements.
    else if (statement instanceof FilteredStatement) {
      info = ((FilteredStatement)statement).getInfo();
    }

    // Return the count by evaluating the statement information.
    if (info != null) {
      try {
        // Any failure reading the limit, or a missing limit, leaves the count at 0.
        count = info.getLimit().getInt(0);
      }
      catch (Exception ex) {}
    }
    
    return count;
  }

  /**
   * Parse and validate the display flag.
   * 
   * @param flag The display flag to validate.
   * @return The validated DisplayMode enumeration.
   */
  protected static DisplayMode parseDisplayMode(String flag) {
    // Matching ignores case, so "True" and "ALL" are accepted.
    String lflag = flag.toLowerCase();
    if (StringUtil.isEqual(lflag, "true")) {
      return DisplayMode.TRUE;
    }
    else if (StringUtil.isEqual(lflag, "false")) {
      return DisplayMode.FALSE;
    }
    else if (StringUtil.isEqual(lflag, "all")) {
      return DisplayMode.ALL;
    }
    else {
      return DisplayMode.None;
    }
  }

  /**
   * Convert values to a suitable format.
   * 
   * @param value The value to convert.
   * @param column The column from which the value was read.
   * @return The converted value.
   * @throws QueryException When an error occurs.
   */
  protected String convertValue(String value, Column column) throws QueryException {
    String result = value;

    if (column.getDataType() == Types.BOOLEAN) {
      // Unparseable boolean text becomes "false".
      result = StringUtil.toBoolean(result, false) ? "true" : "false";
    }
    else if (StringUtil.isEqual(column.getProperty("other:internaldatatype"), "glide_time")) {
      GlideDateTime dateTime = GlideDateTime.parse(result, true, false);
      result = dateTime.toUtc().format("HH:mm:ss");
    }
    // Duration values use the default date and calculate duration offset from there.
    else if (StringUtil.isEqual(column.getProperty("other:internaldatatype"), "glide_duration")) {
      // Durations are a count added to the epoch, then shown as a UTC date-time; the unit is set
      // by GlideDateTime.add.
      GlideDateTime dateTime = GlideDateTime.parse("1970-01-01 00:00:00", true);
      dateTime.add(StringUtil.toLong(result));
      result = dateTime.toUtc().format("yyyy-MM-dd HH:mm:ss");
    }
    else if (column.getDataType() == Types.TIMESTAMP) {
      GlideDateTime dateTime = GlideDateTime.parse(result, true, false);
      result = dateTime.toUtc().format("yyyy-MM-dd HH:mm:ss");
    }
    else if (column.getDataType() == Types.DATE) {
      GlideDateTime dateTime = GlideDateTime.parse(result, true, false);
      // Dates are formatted without the UTC conversion used for timestamps and times.
      result = dateTime.format("yyyy-MM-dd");
    }

    return result;
  }

  /**
   * Convert between the sys_ and system_ table name prefixes.
   * 
   * @param table Table on request.
   * @param direction True to replace sys_ with system_, false for the reverse.
   * @return The possibly converted table name.
   */
  public static String normalizeTableName(String table, boolean direction) {
    if (table == null) {
      return null;
    }

    // Replace the sys_ prefix with system_.
    if (direction && table.startsWith("sys_")) {
      // "sys_" is four characters, e.g. "sys_user" becomes "system_user".
      return "system_" + table.substring(4);
    }
    // Replace the system_ prefix with sys_.
    else if (!direction && table.startsWith("system_")) {
      // "system_" is seven characters, e.g. "system_user" becomes "sys_user".
      return "sys_" + table.substring(7);
    }

    return table;
  }

  /**
   * Filter out system tables.
   * 
   * @param tableName The internal table name to check.
   * @return true if the table is a system table
   */
  public boolean isSystemTable(String tableName) {
    // A '$' at index 2 or later also marks a system table; a '$' in the first two positions does
    // not. A null name throws here.
    return StringUtil.contains(
        new String[] {
            "v_cluster_nodes",
            "v_expression_cache",
            "v_file_load_order",
            "v_iostats",
            "v_metadata_delete_order",
            "v_metadata_descendant",
            "v_metadata_parent",
            "v_mysql_proclist",
            "v_mysql_status",
            "v_mysql_variables",
            "v_private_cache",
            "v_shared_cache",
            "v_sql_debug"}, tableName, true) || tableName.indexOf('$') >= 2;
  }

  /**
   * Build the JSON body.
   * 
   * @param tableName The internal name of the table.
   * @return The resulting String.
   * @throws QueryException When an error occurs.
   */
  protected String buildJson(String tableName) throws QueryException {
    JsonBuilder builder = new JsonBuilder();
    valueEntries = new ArrayList<ColumnValue>();
    ItemList itemList = (query.getStatement()).getItems();
    TableSchema tableSchema = SchemaUtils.loadTableSchema(request, tableName);
    ValueRecorder recorder = null;

    // Enforcement of column values was activated.
    if (enforceColumnValues) {
      recorder = new ValueRecorder(request, toInternalName(tableName, false));
      recorder.start();
    }

    // Build the JSON body from the statement description.
    Iterator listItemIterator = itemList.iterator();
    while (listItemIterator.hasNext()) {
      ListItem listItem = (ListItem) listItemIterator.next();
      Column columnSchema = tableSchema.getColumn(listItem.getName());
      ValueWrapper valueWrapper = listItem.getExpression().getResult();
      // The internal name attribute overrides the column name when present.
      String internalName = (StringUtil.isNullOrEmpty(columnSchema.getProperty("other:internalname")) ? columnSchema.getName() : columnSchema.getProperty("other:internalname"));

      // Extract value type for current column.
      ValueType valueType = valueWrapper.getType();

      // Skip read-only columns and null values.
      if (columnSchema.isReadOnly() || valueType == ValueType.NULL) {
        // sys_id and read-only or null values are never sent in the body.
        continue;
      }
      // Skip value if column is sys_id field.
      else if (StringUtil.isEqual(internalName, "sys_id")) {
        continue;
      }

      // Determine aggregate type for column or use column aggregate.
      int aggregateType = SchemaUtils.toAggregateType(StringUtil.isNullOrEmpty(columnSchema.getProperty("other:aggregate")) ? AggregateNames.fromDataType(columnSchema.getDataType()) : "aggregate", AggregateType.DEFAULT_AGGREGATE);
      String dataType = columnSchema.getProperty("other:internaldatatype");
      // Time and duration columns always use the default aggregate, whatever their schema says.
      if (StringUtil.isEqual(dataType, "glide_time") || StringUtil.isEqual(dataType, "glide_duration")) {
        aggregateType = AggregateType.DEFAULT_AGGREGATE;
      }

      // Build the xPath expression.
      String xPath = StringUtil.isNullOrEmpty(columnSchema.getProperty("other:xpath")) ? internalName : columnSchema.getProperty("other:xpath");

      // Apply lower cases to all JSON expressions.
      xPath = xPath.toLowerCase();

      // Convert value accordingly.
      String value = convertValue(valueWrapper.getString(""), columnSchema);

      // Keep data.
      if (recorder != null) {
        recorder.record(columnSchema.getName(), xPath, value);
      }

      // Save column and value.
      valueEntries.add(new ColumnValue(value, columnSchema));

      // Append to JSON builder.
      builder.add("/json/" + xPath, value, aggregateType);
    }

    return builder.toString();
  }

  /**
   * Write the affected row count and the rows read.
   * 
   * @throws QueryException when an error occurs
   */
  public void saveRows() throws QueryException {
    request.getOutput().setEnabled(true);

    // A delete always reports one affected row, whatever the number of rows read.
    int affected = (query.getType() == StatementType.DELETE) ? 1 : rows.size();
    request.setColumnValue("@affectedrows", affected + "");

    // Serialize the first row.
    request.addRow();

    // Enumerate the rows and output.
    Iterator iterator = rows.iterator();
    while (iterator.hasNext()) {
      Record row = (Record) iterator.next();

      // Check that all updates take place after issuing an update query.
      if (query.getType() == StatementType.UPDATE && validateUpdates) {

        // Check the values on the element.
        Iterator entries = valueEntries.iterator();
        while (entries.hasNext()) {
          ColumnValue entry = (ColumnValue) entries.next();
          Column column = entry.getColumn();
          String value = entry.getValue();

          // Retrieve the result value.
          String resultValue = row.getValue(column.getName());

          // Time columns are compared in HH:mm:ss form.
          if (column.getDataType() == Types.TIME) {
            // For TIME columns the result read from the row is reformatted before the comparison.
            resultValue = GlideDateTime.parse(resultValue).format("HH:mm:ss");
          }

          // The values didn't match!
          if (!StringUtil.isEqual(resultValue, value)) {
            throw ExceptionFactory.create(
                "500",
                "Some of your columns were not updated! The specified columns may be read-only or restricted due to access policies!");
          }
        }
      }

      request.getOutput().add(row.getKey());
      request.getOutput().add(row.getData());
      request.addRow();
    }
  }

  /**
   * Translate a table display name to its internal name and vice-versa.
   * 
   * @param name The input name
   * @param dbToDisplay Convert a table from database to display name.
   * @return The resulting internal or display table name.
   * @throws QueryException When a fatal error occurs.
   */
  public String toInternalName(String name, boolean dbToDisplay) throws QueryException {
    if (name == null) {
      return null;
    }

    // User is interested in display names and wants to use them instead.
    if (dbToDisplay && useDisplayTableNames) {
      try {
        // Lookup errors are ignored and the input name is returned.
        for (TableRecord row : connection.listTables(null, null, null, true).getTables()) {
          if (StringUtil.isEqual(name, row.getProperty("other:internalname"))) {
            return row.getName();
          }
        }
      }
      catch (Exception exception) {
        // Gracefully revert to the original table name.
      }

      // Name could not be found.
      return name;
    }
    // Return the internal name associated to the display name.
    else if (!dbToDisplay) {
      // The internal name is then given the sys_ prefix form.
      String internalName = SchemaUtils.getTable(connection, name, true).getProperty("other:internalname");
      name = StringUtil.isNullOrEmpty(internalName) ? name : internalName;
      name = normalizeTableName(name, false);
    }

    return name;
  }

  /**
   * Get string representation of a display mode.
   * 
   * @param mode The display mode.
   * @return The default display mode as a String value.
   */
  protected static String displayModeToString(DisplayMode mode) {
    if (mode == DisplayMode.TRUE) {
      return "true";
    }
    else if (mode == DisplayMode.ALL) {
      return "all";
    }
    else {
      return "false";
    }
  }

  /**
   * Display value modes.
   */
  public enum DisplayMode {
    /**
     * None marks a flag that matched no known mode; displayModeToString writes it as "false".
     */
    None, TRUE, FALSE, ALL;
  }

  /**
   * ColumnValue container.
   */
  class ColumnValue {

    /** Column schema. */
    private Column column;

    /** Column value. */
    private String name;

    /**
     * Initialize a column instance.
     * 
     * @param columnName The column value.
     * @param columnSchema The column schema.
     */
    public ColumnValue(String columnName, Column columnSchema) {
      name = columnName;
      column = columnSchema;
    }

    /**
     * Get the column value.
     * 
     * @return The column value.
     */
    public String getValue() {
      return name;
    }

    /**
     * Get the column schema.
     * 
     * @return The column schema.
     */
    public Column getColumn() {
      return column;
    }
  }
}
