package BeldeNo;

import java.util.List;

/**
 * Would move a JOIN's criteria into the request of the main table. The driver reads one table per
 * request, so no JOIN can be rewritten: each one is recorded as an error naming its table.
 */
public class InCriteriaRewriter {
  private final List<Exception> errors;

  public InCriteriaRewriter(Object context, List<Exception> errors) {
    this.errors = errors;
  }

  /**
   * Adds one error per JOIN and throws nothing, so callers must read the list. Other query kinds
   * add no error.
   */
  public void rewrite(Query query, SqlModel model) {
    if (query instanceof SelectQuery) {
      for (Join join : ((SelectQuery) query).getJoins())
        errors.add(new QueryException("500", "JOIN is not supported: the table " + join.getTable().getName()
            + " cannot be read in the same request as " + query.getTableName() + "."));
    }
  }
}
