package BeldeNo;

/** What a statement says beside its clauses: the LIMIT. */
public class QueryInfo {
  private final ValueWrapper limit;

  public QueryInfo(Object limit) {
    // The limit is wrapped as given; the parser passes a BigDecimal.
    this.limit = new ValueWrapper(limit);
  }

  public ValueWrapper getLimit() {
    return limit;
  }
}
