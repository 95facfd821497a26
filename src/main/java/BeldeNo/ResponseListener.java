package BeldeNo;

/** An operation that sets itself up with its request and does its work there. */
public interface ResponseListener {
  /**
   * Sets the operation up from the request's config before it runs.
   */
  void setup(Config config) throws QueryException;

  String getWhereClause();
}
