/*
 * Holds a function's name and argument nodes; JdbcStatement names a select column after the
 * function and treats any call in the select list as an aggregate.
 */
package BeldeNo;

/** A function and its arguments; of the functions only CONTAINS(text, part) can be evaluated. */
public class FunctionCall extends Expression {
  private final String name;
  private final NodeList<Expression> arguments;

  public FunctionCall(String name, NodeList<Expression> arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  public String getName() {
    return name;
  }

  public NodeList<Expression> getArguments() {
    return arguments;
  }

  @Override
  Object value(RsbItem row) throws ExpressionException {
    // The name matches in any case; any other name or argument count falls through to the error.
    if (name.equalsIgnoreCase("contains") && arguments.size() == 2) {
      Object text = arguments.get(0).value(row);
      Object part = arguments.get(1).value(row);
      // A case-insensitive substring test, so CONTAINS('Server Down', 'down') is true; a null on
      // either side gives false.
      return text != null && part != null && text.toString().toLowerCase().contains(part.toString().toLowerCase());
    }
    throw new ExpressionException("The function " + name + " cannot be evaluated here.");
  }
}
