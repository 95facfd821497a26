package BeldeNo;

import java.util.ArrayList;
import java.util.List;

/** A SQL statement as text and as the parsed statement. */
public class SqlStatement {
  private final String text;
  private final Request statement;
  private final StatementType type;

  /**
   * The type is read from the parser only after parseStatement has run.
   */
  public SqlStatement(String text) throws QueryException {
    this.text = text;
    SqlParser parser = new SqlParser(text);
    statement = parser.parseStatement();
    type = parser.type;
  }

  public String getText() {
    return text;
  }

  public StatementType getType() {
    return type;
  }

  public Request getStatement() {
    return statement;
  }

  /** The lower-case names of the columns a SELECT lists, "*" for a wildcard. */
  public List<String> getSelectedColumns() {
    List<String> names = new ArrayList<>();
    // A statement that is not a Query gives an empty list. An item that is neither a column nor a
    // wildcard gives "", so the list keeps one entry per select item.
    for (SelectItem item : statement instanceof Query ? ((Query) statement).getSelectItems() : new NodeList<SelectItem>())
      names.add(item instanceof ColumnRef ? ((ColumnRef) item).getName().toLowerCase() : item instanceof Wildcard ? "*" : "");
    return names;
  }
}
