package BeldeNo;

/** A SQL statement as text and as the parsed statement. */
public class SqlStatement {
  private final String text;
  private final Request statement;
  private final StatementType type;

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
}
