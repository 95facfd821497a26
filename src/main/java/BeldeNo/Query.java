package BeldeNo;

/** A statement that reads rows: its select list, GROUP BY and ORDER BY. */
public class Query extends FilteredStatement {
  /**
   * The lists start empty and are filled in place through the getters; they are never replaced.
   */
  final NodeList<SelectItem> selectItems = new NodeList<>();
  final NodeList<Expression> groupBy = new NodeList<>();
  final NodeList<OrderByItem> orderBy = new NodeList<>();

  public Query(TableRef table) {
    super(table);
  }

  public NodeList<SelectItem> getSelectItems() {
    return selectItems;
  }

  public NodeList<Expression> getGroupBy() {
    return groupBy;
  }

  public NodeList<OrderByItem> getOrderBy() {
    return orderBy;
  }
}
