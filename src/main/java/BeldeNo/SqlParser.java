/*
 * Turns SQL text into a statement tree in two stages. The constructor lexes all the text into
 * tokens closed by an end token, and recursive-descent methods then consume them through one
 * shared index. Precedence runs from OR (lowest) through AND, NOT and a single comparison up to
 * primary operands. parseStatement picks the statement by its first keyword and records it in
 * type. The index is never reset, so one parser serves one parse call.
 */
package BeldeNo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses the SQL the driver takes (SELECT, INSERT, UPDATE, DELETE) and conditions into the
 * statement tree. Identifiers may be plain, [bracketed] or "quoted"; a qualified column keeps its
 * last part. Errors name the position, counted from 0.
 */
final class SqlParser {
  /**
   * A reserved word cannot be a bare name or alias; quoting it, as [Order] or "Order", makes it
   * one.
   */
  private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "AND", "OR",
      "NOT", "IN", "IS", "NULL", "LIKE", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "GROUP", "BY",
      "HAVING", "ORDER", "ASC", "DESC", "LIMIT", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "TRUE", "FALSE"));

  /** A token: kind 'i' identifier, 'q' quoted identifier, 's' string, 'n' number, 'p' punctuation, 'e' end. */
  private static final class Token {
    final char kind;
    final String text;
    final int pos;

    Token(char kind, String text, int pos) {
      this.kind = kind;
      this.text = text;
      this.pos = pos;
    }
  }

  private final List<Token> tokens = new ArrayList<>();
  /**
   * Position of the next unread token; next never moves it past the end token, so peeking cannot
   * run off the list.
   */
  private int index;
  StatementType type;

  SqlParser(String text) throws ExpressionException {
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
      } else if (Character.isLetter(c) || c == '_') {
        // After the first letter or underscore, digits, '_', '$' and '#' continue a name, so tags#
        // is one token.
        while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_$#".indexOf(text.charAt(i)) != -1))
          i++;
        tokens.add(new Token('i', text.substring(start, i), start));
      } else if (Character.isDigit(c)) {
        // Digits and dots run together, so 1.2.3 is one token that number later rejects; a leading
        // '.' stays punctuation.
        while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
          i++;
        tokens.add(new Token('n', text.substring(start, i), start));
      } else if (c == '\'' || c == '"' || c == '[') {
        char close = c == '[' ? ']' : c;
        StringBuilder sb = new StringBuilder();
        for (i++;; i++) {
          if (i >= text.length())
            throw new ExpressionException("Syntax error at position " + start + ": the quoted text is not closed.");
          if (text.charAt(i) == close) {
            // A doubled quote is an escape: 'it''s' reads as it's. A bracket has no escape, so the
            // first ']' closes it.
            if (close == ']' || i + 1 >= text.length() || text.charAt(i + 1) != close)
              break;
            i++;
          }
          sb.append(text.charAt(i));
        }
        i++;
        // Single quotes make a string value; double quotes and brackets make a quoted identifier.
        tokens.add(new Token(c == '\'' ? 's' : 'q', sb.toString(), start));
      } else {
        String two = text.substring(i, Math.min(i + 2, text.length()));
        // Two-character operators are tried first, so <= is one token rather than < followed by =.
        String symbol = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") ? two : String.valueOf(c);
        // Only these characters may stand alone. A lone '!' is rejected because only != is valid,
        // and so are + and /.
        if ("<=>!=(),.*;-".indexOf(c) == -1 || symbol.equals("!"))
          throw new ExpressionException("Syntax error at position " + start + ": unexpected character '" + c + "'.");
        i += symbol.length();
        tokens.add(new Token('p', symbol, start));
      }
    }
    // The end token sits at the text length, so an error at the end names that position.
    tokens.add(new Token('e', "", text.length()));
  }

  /** Parses a whole condition or expression. */
  Expression parseExpression() throws ExpressionException {
    Expression result = condition();
    // The condition must use all the text; any tokens left over are an error.
    expectEnd();
    return result;
  }

  /** Parses one statement and sets its type. */
  Request parseStatement() throws ExpressionException {
    Request result;
    // Keywords match without regard to case, so select works as well as SELECT.
    if (accept("SELECT")) {
      type = StatementType.SELECT;
      result = select();
    } else if (accept("INSERT")) {
      type = StatementType.INSERT;
      expect("INTO");
      result = new Request(tableRef());
      List<String> names = new ArrayList<>();
      expect("(");
      do {
        names.add(name());
      } while (accept(","));
      expect(")");
      expect("VALUES");
      expect("(");
      // Values pair with the names by position: with (a, b) VALUES (1), the missing second value
      // fails as "expected ,".
      for (int i = 0; i < names.size(); i++) {
        if (i > 0)
          expect(",");
        // A value is any primary, so a function call or a parenthesized condition is accepted as
        // well as a literal.
        result.getItems().add(new ListItem(names.get(i), primary()));
      }
      expect(")");
    } else if (accept("UPDATE")) {
      type = StatementType.UPDATE;
      FilteredStatement update = new FilteredStatement(tableRef());
      expect("SET");
      do {
        String column = name();
        expect("=");
        update.getItems().add(new ListItem(column, primary()));
      } while (accept(","));
      if (accept("WHERE"))
        update.where = condition();
      result = update;
    } else if (accept("DELETE")) {
      type = StatementType.DELETE;
      expect("FROM");
      FilteredStatement delete = new FilteredStatement(tableRef());
      if (accept("WHERE"))
        delete.where = condition();
      result = delete;
    } else {
      throw error("expected SELECT, INSERT, UPDATE or DELETE");
    }
    // One trailing semicolon is allowed; anything after it fails expectEnd.
    accept(";");
    expectEnd();
    return result;
  }

  private SelectQuery select() throws ExpressionException {
    List<SelectItem> items = new ArrayList<>();
    do {
      // A star counts only as a whole item; t.* fails because name() refuses the star after the
      // dot.
      if (accept("*")) {
        items.add(new Wildcard());
      } else {
        Expression item = primary();
        // The alias may follow AS or stand bare: SELECT a b FROM t names a as b, and FROM is not
        // taken as an alias because it is reserved.
        if (accept("AS") || isAlias())
          item.setAlias(name());
        items.add(item);
      }
    } while (accept(","));
    expect("FROM");
    SelectQuery query = new SelectQuery(tableRef());
    query.selectItems.addAll(items);
    // A JOIN may follow INNER, LEFT, RIGHT or FULL, with an optional OUTER, or stand alone; peek
    // leaves a bare JOIN for expect to consume.
    while (accept("INNER") || accept("LEFT") || accept("RIGHT") || accept("FULL") || peek("JOIN")) {
      accept("OUTER");
      expect("JOIN");
      query.joins.add(new Join(tableRef()));
      expect("ON");
      // The ON condition is checked for syntax only; the Join keeps just its table.
      condition();
    }
    // Clauses are read only in this order: WHERE, GROUP BY, HAVING, ORDER BY, LIMIT. A clause out
    // of order is left over and rejected by expectEnd.
    if (accept("WHERE"))
      query.where = condition();
    if (accept("GROUP")) {
      expect("BY");
      do {
        query.groupBy.add(primary());
      } while (accept(","));
    }
    if (accept("HAVING"))
      query.having = condition();
    if (accept("ORDER")) {
      expect("BY");
      do {
        Expression e = primary();
        // Without DESC, an optional ASC is consumed and the item sorts ascending.
        boolean desc = accept("DESC");
        if (!desc)
          accept("ASC");
        query.orderBy.add(new OrderByItem(e, desc ? SortDirection.Desc : SortDirection.Asc));
      } while (accept(","));
    }
    if (accept("LIMIT")) {
      Token t = next();
      // LIMIT takes only a number token, so LIMIT -1 fails at the '-', while LIMIT 2.5 is kept as
      // 2.5.
      if (t.kind != 'n')
        throw error(t, "expected a number after LIMIT");
      query.info = new QueryInfo(new BigDecimal(t.text));
    }
    return query;
  }

  /** A table name and its alias, which is read but not kept. */
  private TableRef tableRef() throws ExpressionException {
    TableRef table = new TableRef(name());
    if (accept("AS") || isAlias())
      name();
    return table;
  }

  private Expression condition() throws ExpressionException {
    Expression left = conjunction();
    // The loops make OR and AND left-associative, and AND binds tighter: a=1 OR b=2 AND c=3
    // becomes Or(a=1, And(b=2, c=3)).
    while (accept("OR"))
      left = new LogicalExpression(LogicalOperator.Or, left, conjunction());
    return left;
  }

  private Expression conjunction() throws ExpressionException {
    Expression left = negation();
    while (accept("AND"))
      left = new LogicalExpression(LogicalOperator.And, left, negation());
    return left;
  }

  private Expression negation() throws ExpressionException {
    return accept("NOT") ? new NotExpression(negation()) : predicate();
  }

  private Expression predicate() throws ExpressionException {
    Expression left = primary();
    // The next token is inspected without being consumed; only punctuation yields an operator, so
    // a string '=' does not.
    Token t = tokens.get(index);
    ComparisonOperator op = t.kind != 'p' ? null : t.text.equals("=") ? ComparisonOperator.EQUAL
        : t.text.equals("!=") || t.text.equals("<>") ? ComparisonOperator.NOT_EQUAL
        : t.text.equals("<") ? ComparisonOperator.SMALLER : t.text.equals("<=") ? ComparisonOperator.SMALLER_EQUAL
        : t.text.equals(">") ? ComparisonOperator.BIGGER : t.text.equals(">=") ? ComparisonOperator.BIGGER_EQUAL : null;
    if (op != null) {
      index++;
      return new Comparison(op, left, primary());
    }
    // NOT after an operand is valid only before LIKE or IN: a NOT LIKE 'x' wraps the LIKE, while
    // NOT IN uses its own operator.
    boolean not = accept("NOT");
    if (accept("LIKE")) {
      Comparison like = new Comparison(ComparisonOperator.LIKE, left, primary());
      return not ? new NotExpression(like) : like;
    }
    if (accept("IN"))
      return new Comparison(not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, left, list());
    if (not)
      throw error("expected LIKE or IN after NOT");
    if (accept("IS")) {
      boolean isNot = accept("NOT");
      expect("NULL");
      // IS NULL and IS NOT NULL compare the operand with a null literal.
      return new Comparison(isNot ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, left, Literal.nullLiteral());
    }
    // a bare function call in a condition, as CONTAINS(col, 'x'), is a test that it holds
    return left instanceof FunctionCall ? new Comparison(ComparisonOperator.IS, left, new Literal(Boolean.TRUE)) : left;
  }

  private Literal list() throws ExpressionException {
    List<Object> values = new ArrayList<>();
    expect("(");
    do {
      Expression e = primary();
      // An IN list holds only values: a column name or a function call fails here, while -1 or
      // TRUE pass.
      if (!(e instanceof Literal))
        throw error("expected a value in the IN list");
      values.add(((Literal) e).getValue());
    } while (accept(","));
    expect(")");
    return new Literal(values);
  }

  private Expression primary() throws ExpressionException {
    Token t = tokens.get(index);
    if (accept("(")) {
      // Parentheses hold a full condition, so grouping can override precedence.
      Expression e = condition();
      expect(")");
      return e;
    }
    if (accept("-")) {
      // A minus sign negates only a following number: -5 gives -5, while -a fails.
      Token n = next();
      if (n.kind != 'n')
        throw error(n, "expected a number");
      return new Literal(number(n).negate());
    }
    if (t.kind == 's' || t.kind == 'n') {
      index++;
      return new Literal(t.kind == 's' ? t.text : number(t));
    }
    if (accept("NULL"))
      return Literal.nullLiteral();
    if (accept("TRUE") || accept("FALSE"))
      return new Literal(t.text.equalsIgnoreCase("TRUE"));
    String name = name();
    if (accept("(")) {
      NodeList<Expression> args = new NodeList<>();
      if (!accept(")")) {
        do {
          // A star argument, as in COUNT(*), becomes a column named *; every other argument is a
          // full condition.
          args.add(accept("*") ? new ColumnRef("*") : condition());
        } while (accept(","));
        expect(")");
      }
      return new FunctionCall(name, args);
    }
    // Qualified names keep only the last part: a.b.c becomes the column c.
    while (accept("."))
      name = name();
    return new ColumnRef(name);
  }

  private BigDecimal number(Token t) throws ExpressionException {
    try {
      return new BigDecimal(t.text);
    } catch (NumberFormatException e) {
      throw error(t, "'" + t.text + "' is not a number");
    }
  }

  private String name() throws ExpressionException {
    Token t = next();
    // A quoted identifier is always a name; a plain one must not be reserved, checked in upper
    // case.
    if (t.kind == 'q' || (t.kind == 'i' && !RESERVED.contains(t.text.toUpperCase())))
      return t.text;
    throw error(t, "expected a name");
  }

  private boolean isAlias() {
    Token t = tokens.get(index);
    return t.kind == 'q' || (t.kind == 'i' && !RESERVED.contains(t.text.toUpperCase()));
  }

  private boolean peek(String word) {
    Token t = tokens.get(index);
    // Only identifier and punctuation tokens match a keyword, so a quoted "SELECT" never does.
    return (t.kind == 'i' || t.kind == 'p') && t.text.equalsIgnoreCase(word);
  }

  private boolean accept(String word) {
    if (!peek(word))
      return false;
    index++;
    return true;
  }

  private void expect(String word) throws ExpressionException {
    if (!accept(word))
      throw error("expected " + word);
  }

  private void expectEnd() throws ExpressionException {
    if (tokens.get(index).kind != 'e')
      throw error("unexpected '" + tokens.get(index).text + "'");
  }

  private Token next() {
    Token t = tokens.get(index);
    if (t.kind != 'e')
      index++;
    return t;
  }

  private ExpressionException error(String what) {
    return error(tokens.get(index), what);
  }

  private ExpressionException error(Token t, String what) {
    return new ExpressionException("Syntax error at position " + t.pos + ": " + what + ".");
  }
}
