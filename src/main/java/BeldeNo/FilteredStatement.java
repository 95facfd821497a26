package BeldeNo;

/** A statement with a WHERE clause and a LIMIT. */
public class FilteredStatement extends Request {
  Expression where;
  /**
   * JdbcStatement replaces this to drop a LIMIT that it then applies itself.
   */
  QueryInfo info = new QueryInfo(null);

  public FilteredStatement(TableRef table) {
    super(table);
  }

  public Expression getWhere() {
    return where;
  }

  public QueryInfo getInfo() {
    return info;
  }
}
