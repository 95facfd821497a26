/*
 * Each execute clears the previous results, parses and checks the SQL, then picks a script and a
 * script method from the table and statement type. It runs that script page after page with one
 * Session, feeding each paging token back as rows@next, and gathers every row. A write statement
 * keeps the first row's @affectedrows as its count. A SELECT has its rows filtered, sorted and cut
 * here where the request cannot do it, then copied into a row set. Results stay in resultSet and
 * updateCount until the next execute, getMoreResults or close.
 */
package BeldeNo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * The JDBC statement: it parses the SQL and runs it through the table's script (Sys_Data for a
 * table with none); a SELECT gives its rows as a CachedRowSet, a write statement its affected rows.
 */
public class JdbcStatement implements Statement {
  private final JdbcConnection connection;
  private final int resultSetType;
  private final int concurrency;
  private final int holdability;
  /**
   * The last SELECT's rows; null after a write statement, getMoreResults or close.
   */
  private ResultSet resultSet;
  /**
   * -1 means there is no count: a SELECT ran or nothing ran yet.
   */
  private int updateCount = -1;
  /**
   * 0 means no cap; otherwise it limits the rows returned, merged with the LIMIT when rows are cut
   * here.
   */
  private int maxRows;
  private boolean closed;

  /** kind is the statement's kind: 2 for a plain statement, the only kind there is. */
  public JdbcStatement(JdbcConnection connection, int kind, int resultSetType, int concurrency, int holdability) throws SQLException {
    this.connection = connection;
    this.resultSetType = resultSetType;
    this.concurrency = concurrency;
    this.holdability = holdability;
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    // The check comes after execution, so a write statement passed here has already changed data
    // before this throws.
    if (!execute(sql))
      throw new SQLException("The statement does not return rows: " + sql);
    return resultSet;
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    // Likewise a SELECT passed here has already run and left its rows in resultSet.
    if (execute(sql))
      throw new SQLException("The statement returns rows: " + sql);
    return updateCount;
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    if (closed)
      throw new SQLException("The statement is closed.");
    // Cleared first so a failing run leaves no stale results from the statement before.
    resultSet = null;
    updateCount = -1;
    try {
      return run(sql);
    } catch (ProcessingException e) {
      // The processing error's message and code go into the SQLException, with the original as its
      // cause; SQLExceptions thrown in run pass through as they are.
      throw new SQLException(e.getMessage(), e.getCode(), e);
    }
  }

  private boolean run(String sql) throws ProcessingException, SQLException {
    SqlStatement statement = new SqlStatement(sql);
    Request request = statement.getStatement();
    List<Exception> errors = new ArrayList<>();
    // Runs before anything reaches the service; only the first recorded problem is thrown.
    new CriteriaInJoinChecker(new SqlModel(), errors).check(request);
    if (!errors.isEmpty())
      throw (ProcessingException) errors.get(0);
    String table = request.getTableName();
    String script = ServiceDefinitions.getDefault().getDefinition(table + ".rsd");
    // A table with its own .rsd is a script table, except sys_data itself; a table with none runs
    // sys_data.rsd, given the table name through the input's Table value.
    boolean scriptTable = script != null && !table.equalsIgnoreCase("sys_data");
    if (script == null)
      script = ServiceDefinitions.getDefault().getDefinition("sys_data.rsd");
    StatementType type = statement.getType();
    // SELECT maps to GET, INSERT to POST, UPDATE to MERGE, and any other type to DELETE, the
    // script method that runs.
    String method = type == StatementType.SELECT ? "GET" : type == StatementType.INSERT ? "POST" : type == StatementType.UPDATE ? "MERGE" : "DELETE";
    Expression where = request instanceof FilteredStatement ? ((FilteredStatement) request).getWhere() : null;
    Query query = type == StatementType.SELECT ? (Query) request : null;
    // A GROUP BY or any function call in the select list makes the query an aggregate.
    boolean aggregate = query != null && !query.getGroupBy().isEmpty();
    for (SelectItem item : query != null ? query.getSelectItems() : new NodeList<SelectItem>())
      aggregate |= item instanceof FunctionCall;
    // Script tables refuse aggregates; only the sys_data script is given them.
    if (aggregate && scriptTable)
      throw new SQLException("Aggregates are not supported for the table " + table + ".");
    // the rows that the request cannot filter or order are filtered, sorted and cut here
    QueryBuilder check = query == null ? null : new QueryBuilder(query, SchemaUtils.getTableSchema(connection, table));
    // A script table with a WHERE is always filtered here; otherwise appendCondition decides, its
    // StringBuilder being thrown away, so the call is only a test. check is non-null whenever
    // query is.
    boolean filter = query != null && where != null && (scriptTable || check.appendCondition(where, new StringBuilder(), null, false));
    if (filter && aggregate)
      throw new SQLException("The WHERE clause cannot be used with aggregates for the table " + table + ".");
    // HAVING needs a GROUP BY and a clause that buildHaving accepts.
    if (query instanceof SelectQuery && ((SelectQuery) query).getHaving() != null && (query.getGroupBy().isEmpty() || !check.buildHaving(query, new StringBuilder())))
      throw new SQLException("This HAVING clause is not supported for the table " + table + ".");
    // appendOrderBy refuses an ORDER BY by anything but columns
    boolean sort = query != null && !query.getOrderBy().isEmpty() && (!check.appendOrderBy(query, new StringBuilder()) || scriptTable);
    List<String> names = new ArrayList<>(), labels = new ArrayList<>();
    if (query != null)
      selectedColumns(query, table, names, labels);
    // Without local filtering or sorting, only maxRows caps the rows and the query's LIMIT stays
    // in the request.
    int limit = maxRows;
    if (filter || sort) {
      int given = query.getInfo().getLimit().getInt(0);
      // The smaller positive of LIMIT and maxRows wins: LIMIT 50 with maxRows 20 gives 20, LIMIT
      // 50 with maxRows 0 gives 50, no LIMIT with maxRows 20 gives 20.
      limit = given > 0 && (limit <= 0 || given < limit) ? given : limit;
      // The LIMIT is taken out of the request so the script returns all rows and the cut comes
      // only after filtering and sorting.
      query.info = new QueryInfo(null);
      if (!aggregate) {
        // the WHERE and ORDER BY may name columns that the select list leaves out
        query.selectItems.clear();
        query.selectItems.add(new Wildcard());
      }
    }
    // The input item is both the script's _input and its current item, carrying the table name and
    // the WHERE's equality values.
    ScriptItem input = new ScriptItem();
    input.setValue("Table", table, false);
    addCriteria(where, input);
    // One session spans every page, so the token list the script leaves in it survives between
    // runs.
    Session session = new Session();
    List<ScriptItem> rows = new ArrayList<>();
    while (true) {
      // A fresh context and a fresh compile for each page; the input and session are shared across
      // pages.
      ScriptContext context = new ScriptContext();
      context.setObject("connection", connection);
      context.setObject("query", statement);
      context.setObject("session", session);
      context.setItem("_input", input);
      context.setCurrentItem(input);
      rows.addAll(Script.compile(script).run(method, context));
      // more pages while the session holds paging tokens
      TokenList tokens = (TokenList) session.get("tokenlist");
      // Paging stops when there is no token list or it is empty; each pass removes one token, so
      // it ends once the script adds no more.
      if (tokens == null || tokens.isEmpty())
        break;
      // The next token goes to the script as rows@next, replacing the previous one.
      input.setValue("rows@next", tokens.remove(0), false);
    }
    if (type != StatementType.SELECT) {
      // Only the first row's @affectedrows counts; with no rows the count is 0.
      updateCount = rows.isEmpty() ? 0 : StringUtil.toInt(rows.get(0).getValue("@affectedrows"), 0);
      return false;
    }
    // a script table that lists no columns, as Sys_Connect, has those of its rows
    if (names.isEmpty() && !rows.isEmpty()) {
      // Names come sorted from the first row only, so other attributes in later rows get no
      // column.
      names.addAll(new java.util.TreeSet<String>(rows.get(0).getAttributes().keySet()));
      labels.addAll(names);
    }
    CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
    RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
    meta.setColumnCount(names.size());
    for (int i = 1; i <= names.size(); i++) {
      meta.setColumnName(i, names.get(i - 1));
      meta.setColumnLabel(i, labels.get(i - 1));
      // Every column is VARCHAR and every value is copied as a string.
      meta.setColumnType(i, Types.VARCHAR);
    }
    rowSet.setMetaData(meta);
    List<ScriptItem> kept = new ArrayList<>();
    for (ScriptItem row : rows)
      if (!filter || "true".equals(where.evaluate(row)))
        kept.add(row);
    if (sort)
      kept.sort((a, b) -> compare(query.getOrderBy(), names, labels, a, b));
    // Cut after filtering and sorting; a limit of 0 or less keeps every row.
    for (ScriptItem row : limit > 0 && kept.size() > limit ? kept.subList(0, limit) : kept) {
      // Each row is appended through the insert row: move past the last row, fill and insert, then
      // go back to the current row.
      rowSet.last();
      rowSet.moveToInsertRow();
      for (int i = 1; i <= names.size(); i++)
        rowSet.updateString(i, row.getValue(names.get(i - 1)));
      rowSet.insertRow();
      rowSet.moveToCurrentRow();
    }
    // Rewound so the caller's first next() lands on the first row.
    rowSet.beforeFirst();
    resultSet = rowSet;
    return true;
  }

  /** The name each select item's value is read by, and the label it is shown under. */
  private void selectedColumns(Query query, String table, List<String> names, List<String> labels) throws ProcessingException {
    for (SelectItem item : query.getSelectItems()) {
      if (item instanceof Wildcard) {
        for (Column column : SchemaUtils.getTableSchema(connection, table).getColumns())
          names.add(column.getName());
        // Labels catch up with the schema names just added, which keeps both lists the same
        // length.
        labels.addAll(names.subList(labels.size(), names.size()));
      } else {
        Expression e = (Expression) item;
        names.add(e instanceof ColumnRef ? ((ColumnRef) e).getName() : e.getAlias() != null ? e.getAlias()
            : e instanceof FunctionCall ? ((FunctionCall) e).getName() : "expr" + (names.size() + 1));
        labels.add(e.getAlias() != null ? e.getAlias() : names.get(names.size() - 1));
      }
    }
  }

  /** Orders two rows by the ORDER BY columns, an alias by its column: numbers as numbers, else as text; no value first. */
  private static int compare(List<OrderByItem> orderBy, List<String> names, List<String> labels, ScriptItem a, ScriptItem b) {
    for (OrderByItem item : orderBy) {
      String name = ((ColumnRef) item.getExpression()).getName();
      // An ORDER BY naming a label reads the column behind it, so SELECT a AS x ... ORDER BY x
      // sorts by a.
      name = labels.contains(name) ? names.get(labels.indexOf(name)) : name;
      String x = a.getValue(name), y = b.getValue(name);
      // A missing value sorts first: x null and y "5" give 0 - 1 = -1, and two missing values tie.
      int c = x == null || y == null ? (x == null ? 0 : 1) - (y == null ? 0 : 1) : Comparison.compare(x, y);
      if (c != 0)
        return item.getDirection() == SortDirection.Desc ? -c : c;
    }
    return 0;
  }

  /** Puts each column = value of the condition's top-level ANDs into the input item. */
  private static void addCriteria(Expression where, ScriptItem input) throws FeedException {
    // Only AND nodes are followed, so a = '1' AND (b = '2' OR c = '3') sets only a.
    if (where instanceof LogicalExpression && ((LogicalExpression) where).getOperator() == LogicalOperator.And) {
      addCriteria(((LogicalExpression) where).getLeft(), input);
      addCriteria(((LogicalExpression) where).getRight(), input);
    } else if (where instanceof Comparison && ((Comparison) where).getOperator() == ComparisonOperator.EQUAL
        && ((Comparison) where).getLeft() instanceof ColumnRef && ((Comparison) where).getRight() instanceof Literal) {
      Object value = ((Literal) ((Comparison) where).getRight()).getValue();
      // The literal is turned to text by ValueWrapper before it is stored under the column's name.
      input.setValue(((ColumnRef) ((Comparison) where).getLeft()).getName(), new ValueWrapper(value).getString(null), true);
    }
  }

  @Override
  public ResultSet getResultSet() {
    return resultSet;
  }

  @Override
  public int getUpdateCount() {
    return updateCount;
  }

  @Override
  public boolean getMoreResults() {
    // There is one result per execute, so moving on clears it and reports no more.
    resultSet = null;
    updateCount = -1;
    return false;
  }

  @Override
  public boolean getMoreResults(int current) {
    // The current argument is not used; results are cleared regardless.
    return getMoreResults();
  }

  @Override
  public void close() {
    // Closing drops the result reference; any later execute throws.
    closed = true;
    resultSet = null;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public java.sql.Connection getConnection() {
    return connection;
  }

  @Override
  public int getMaxRows() {
    return maxRows;
  }

  @Override
  public void setMaxRows(int max) {
    maxRows = max;
  }

  @Override
  public int getResultSetType() {
    return resultSetType;
  }

  @Override
  public int getResultSetConcurrency() {
    return concurrency;
  }

  @Override
  public int getResultSetHoldability() {
    return holdability;
  }

  @Override
  public SQLWarning getWarnings() {
    return null;
  }

  @Override
  public void clearWarnings() {
  }

  @Override
  public int getFetchDirection() {
    // All rows are already in memory, so direction and size are fixed answers.
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public int getFetchSize() {
    return 0;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw JdbcConnection.unsupported();
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }

  /**
   * The remaining Statement features all throw the connection's unsupported error: field size,
   * escape processing, timeouts, cancel, cursor names, fetch hints, batches, generated keys,
   * pooling and close-on-completion.
   */
  @Override public int getMaxFieldSize() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void setMaxFieldSize(int max) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void setEscapeProcessing(boolean enable) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public int getQueryTimeout() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void setQueryTimeout(int seconds) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void cancel() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void setCursorName(String name) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void setFetchDirection(int direction) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void setFetchSize(int rows) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void addBatch(String sql) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void clearBatch() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public int[] executeBatch() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public ResultSet getGeneratedKeys() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public boolean execute(String sql, String[] columnNames) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void setPoolable(boolean poolable) throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public boolean isPoolable() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public void closeOnCompletion() throws SQLException { throw JdbcConnection.unsupported(); }
  @Override public boolean isCloseOnCompletion() throws SQLException { throw JdbcConnection.unsupported(); }
}
