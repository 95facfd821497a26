package BeldeNo;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** The operations that scripts call by name (rsb:call op="X", rsb:push op="X"). */
public class Operations {
  private static final Map<String, Supplier<Object>> REGISTRY = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  /** A new instance of the named operation. */
  static Object create(String op) throws QueryException {
    Supplier<Object> factory = REGISTRY.get(op);
    if (factory == null)
      throw new QueryException("500", "Operation " + op + " is not supported.");
    return factory.get();
  }

  /** Runs the named operation with the input item and returns the rows it outputs. */
  static List<ScriptItem> run(String op, ScriptContext context, ScriptItem input) throws ProcessingException {
    create(op);
    throw new QueryException("500", "Operation " + op + " is not supported.");
  }
}
