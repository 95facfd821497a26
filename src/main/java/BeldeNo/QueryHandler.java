package BeldeNo;

/** An operation that runs with its request. */
public interface QueryHandler {
  /**
   * Runs the operation with the request's context; failures surface as ProcessingException.
   */
  void execute(Config context) throws ProcessingException;

  String getDescription();
}
