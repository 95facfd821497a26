package BeldeNo;

import java.util.ArrayList;
import java.util.List;

/**
 * servicenowadoInsert, servicenowadoUpdate and servicenowadoDelete. An INSERT posts the statement's
 * values; an UPDATE or DELETE reads the sys_id of each row its WHERE matches, then patches or
 * deletes that row. The rows that come back are the result.
 */
public class WriteOperation extends SqlFeedQuery implements QueryHandler, RowHandler {
  private final StatementType type;

  public WriteOperation(StatementType type) {
    this.type = type;
  }

  @Override
  public void execute(Config context) throws ProcessingException {
    // prepare must run first: it sets up the statement and record used below.
    prepare(context, type);
    // The table name is lower-cased before the internal-name lookup.
    String table = record.get("BaseUrl") + toInternalName(statement.getTableName().toLowerCase(), false);
    record.set("jsonPath", "/json/result");
    if (type == StatementType.INSERT) {
      send("POST", table, buildJson(statement.getTableName()));
    } else {
      // The JSON is built once and sent for every matched row.
      String json = type == StatementType.UPDATE ? buildJson(statement.getTableName()) : null;
      // All ids are read before any write, so deletes cannot shift the offsets of later pages.
      for (String id : matchingIds(table))
        send(type == StatementType.UPDATE ? "PATCH" : "DELETE", table + "/" + id, json);
    }
    // The rows are saved once, after every write.
    saveRows();
  }

  /** The sys_id of each row the WHERE matches. */
  private List<String> matchingIds(String table) throws QueryException {
    StringBuilder filter = new StringBuilder();
    // UPDATE and DELETE statements are FilteredStatements, so the cast holds here.
    Expression where = ((FilteredStatement) statement).getWhere();
    // a WHERE that cannot be sent whole would write rows it does not match
    if (where != null && writer.appendCondition(where, filter, null, false))
      throw new QueryException("500", "The WHERE clause of " + query.getText() + " cannot be sent to the instance.");
    List<String> ids = new ArrayList<>();
    record.set("requesttype", "GET");
    // The record is shared with send, so data left from a write is cleared for the GET.
    record.set("data", null);
    RestRequest restRequest;
    do {
      // The offset is the count of ids so far, with up to 10000 per page.
      record.set("url", table + "?sysparm_fields=sys_id&sysparm_limit=10000&sysparm_offset=" + ids.size()
          + (filter.length() > 0 ? "&sysparm_query=" + StringUtil.urlEncode(filter.toString()) : ""));
      restRequest = new RestRequest(request);
      int before = ids.size();
      request.execute(restRequest, record, row -> ids.add(row.get("sys_id")));
      // A page with no rows ends the loop even if the total count says more, so it cannot run
      // forever.
      if (ids.size() == before)
        break;
    } while (ids.size() < restRequest.getTotalCount());
    return ids;
  }

  private void send(String method, String url, String json) throws QueryException {
    record.set("requesttype", method);
    record.set("url", url + "?sysparm_exclude_reference_link=true");
    record.set("data", json);
    // This is the row handler, so each row that comes back goes to process.
    request.execute(new RestRequest(request), record, this);
  }

  /** A row that came back; with EnforceColumnValues the values written win. */
  @Override
  public void process(RowData row) throws ProcessingException {
    Record result = new Record();
    for (Object name : row.getColumnIndexes().keySet())
      result.set((String) name, row.get((String) name));
    // The recorded values overwrite those the instance returned.
    if (request.recorder != null)
      request.recorder.applyTo(result);
    rows.add(result);
  }

  @Override
  public String getDescription() {
    return "Writes rows.";
  }
}
