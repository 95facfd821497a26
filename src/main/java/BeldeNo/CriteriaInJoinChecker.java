/*
 * A query rule of type CriteriaInJoin: for requests accepted by isCandidate it casts the request
 * to Query and has an InCriteriaRewriter rewrite it against the model, collecting problems in this
 * rule's error list.
 */
package BeldeNo;

import java.util.List;

/**
 * Applies the CriteriaInJoin rewrite to queries
 * 
 */
final class CriteriaInJoinChecker extends QueryRule {

  public CriteriaInJoinChecker(SqlModel sqlModel, List<Exception> exceptions) {
    super(RuleType.CriteriaInJoin, sqlModel, exceptions);
  }

  @Override
  protected void apply(Request request) {
    InCriteriaRewriter checker = new InCriteriaRewriter(null, errors);
    checker.rewrite((Query) request, model);
  }

  @Override
  protected boolean isApplicable(Request request) {
    return isCandidate(request);
  }

}
