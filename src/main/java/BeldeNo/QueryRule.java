package BeldeNo;

import java.util.List;

/** A check of a parsed statement before it runs; the errors it finds go to a shared list. */
public abstract class QueryRule {
  protected final RuleType type;
  protected final SqlModel model;
  /**
   * This list is shared across rules, so one pass of checks gathers every rule's errors.
   */
  protected final List<Exception> errors;

  protected QueryRule(RuleType type, SqlModel model, List<Exception> errors) {
    this.type = type;
    this.model = model;
    this.errors = errors;
  }

  /** Applies the rule to the request when it applies. */
  public void check(Request request) {
    if (isApplicable(request))
      apply(request);
  }

  /** A SELECT with JOINs. */
  protected boolean isCandidate(Request request) {
    // For isApplicable; a SELECT without JOINs is never a candidate.
    return request instanceof SelectQuery && !((SelectQuery) request).getJoins().isEmpty();
  }

  protected abstract void apply(Request request);

  protected abstract boolean isApplicable(Request request);
}
