package BeldeNo;

/** servicenowadoTestConnection: one request to the instance; a row with Success=true when it answers. */
public class TestConnectionOperation extends SqlFeedQuery implements QueryHandler {
  @Override
  public void execute(Config context) throws ProcessingException {
    init(context);
    // A limit of 1 keeps the check to one record; the rows are dropped by the empty handler.
    record.set("url", record.get("BaseUrl") + "sys_user?sysparm_limit=1");
    record.set("requesttype", "GET");
    record.set("jsonPath", "/json/result");
    context.execute(new RestRequest(context), record, row -> { });
    // Success is set only after the request returns. A failure throws before any row is added.
    context.setColumnValue("Success", "true");
    context.addRow();
  }

  @Override
  public String getDescription() {
    return "Tests the connection.";
  }
}
