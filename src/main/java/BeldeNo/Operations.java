package BeldeNo;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** The operations that scripts call by name (rsb:call op="X", rsb:push op="X"). */
public class Operations {
  /**
   * Keys are case-insensitive, so op="servicenowadolisttables" finds the same entry.
   */
  private static final Map<String, Supplier<Object>> REGISTRY = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  static {
    // Each call to create builds a new instance, so no operation is shared between calls.
    REGISTRY.put("servicenowadoListTables", ListTablesOperation::new);
    REGISTRY.put("servicenowadoListColumns", TableColumnLister::new);
    REGISTRY.put("servicenowadoSelect", AggregateReport::new);
    REGISTRY.put("servicenowadoInsert", () -> new WriteOperation(StatementType.INSERT));
    REGISTRY.put("servicenowadoUpdate", () -> new WriteOperation(StatementType.UPDATE));
    REGISTRY.put("servicenowadoDelete", () -> new WriteOperation(StatementType.DELETE));
    REGISTRY.put("servicenowadoTestConnection", TestConnectionOperation::new);
  }

  /** A new instance of the named operation. */
  static Object create(String op) throws QueryException {
    Supplier<Object> factory = REGISTRY.get(op);
    if (factory == null)
      throw new QueryException("500", "Operation " + op + " is not supported.");
    return factory.get();
  }

  /**
   * Runs the named operation with a new request made of the context's connection, query and
   * session and the input item, and returns the rows it outputs.
   */
  static List<ScriptItem> run(String op, ScriptContext context, ScriptItem input) throws ProcessingException {
    Object operation = create(op);
    Config config = new Config((Connection) context.getObject("connection"), (SqlStatement) context.getObject("query"),
        (Session) context.getObject("session"), input == null ? new ScriptItem() : input);
    // Any other operation must be a ResponseListener, which is only set up here. Its rows are
    // whatever the output holds after setup.
    if (operation instanceof QueryHandler)
      ((QueryHandler) operation).execute(config);
    else
      ((ResponseListener) operation).setup(config);
    return config.getOutput().getRows();
  }
}
