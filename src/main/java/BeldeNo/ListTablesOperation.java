/*
 * Lists the tables of the connection as rows: for each table record it sets the name, type,
 * catalog and schema columns on the context, then ends the row.
 */
package BeldeNo;

/** servicenowadoListTables: a row per table of the connection, for Sys_Tables. */
public class ListTablesOperation extends SqlFeedQuery implements QueryHandler {
  @Override
  public void execute(Config context) throws ProcessingException {
    init(context);
    for (TableRecord table : connection.listTables(null, null, null, true).getTables()) {
      context.setColumnValue("TableName", table.getName());
      context.setColumnValue("TableType", table.getType());
      context.setColumnValue("CatalogName", connection.getCatalog());
      context.setColumnValue("SchemaName", connection.getSchema());
      // Ends this table's row so the next table starts a fresh one.
      context.addRow();
    }
  }

  @Override
  public String getDescription() {
    return "Lists the tables.";
  }
}
