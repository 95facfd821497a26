package BeldeNo;

/** A SELECT: a Query with JOINs and HAVING. */
public class SelectQuery extends Query {
  final NodeList<Join> joins = new NodeList<>();
  /**
   * Null when the statement has no HAVING.
   */
  Expression having;

  public SelectQuery(TableRef table) {
    super(table);
  }

  public NodeList<Join> getJoins() {
    return joins;
  }

  public Expression getHaving() {
    return having;
  }
}
