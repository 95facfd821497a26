package BeldeNo;

/**
 * Splits text on any of the delimiter characters and on line ends. A value may be quoted with
 * double quotes, inside which delimiters and line ends are kept and "" stands for one quote.
 * Text may arrive in several parse calls; finish ends the last line. Empty lines are skipped.
 */
public class DelimitedParser {
  private final ParseHandler handler;
  private final String delimiters;
  private final boolean trim;
  private final StringBuilder value = new StringBuilder();
  private boolean inQuotes;
  private boolean quoteSeen;
  private boolean closed;
  private boolean lineStarted;

  public DelimitedParser(ParseHandler handler, String delimiters, boolean trim) {
    this.handler = handler;
    this.delimiters = delimiters;
    this.trim = trim;
  }

  public void parse(String data) {
    for (int i = 0; i < data.length(); i++) {
      char c = data.charAt(i);
      // Records whether the previous character closed a quote, which is needed to handle "".
      boolean wasClosed = closed;
      closed = false;
      // This state lasts across parse calls, so a quoted value may be split between calls.
      if (inQuotes) {
        if (c == '"') {
          inQuotes = false;
          closed = true;
        } else {
          value.append(c);
        }
      } else if (c == '"') {
        // a quote right after a closing quote is a literal quote
        if (wasClosed)
          value.append('"');
        inQuotes = true;
        quoteSeen = true;
        lineStarted = true;
      } else if (delimiters.indexOf(c) != -1) {
        endValue();
        lineStarted = true;
      } else if (c == '\r' || c == '\n') {
        // For \r\n the \n ends nothing more, because lineStarted is already false.
        finish();
      } else {
        value.append(c);
        lineStarted = true;
      }
    }
  }

  /** Ends the current line, if it holds anything. */
  public void finish() {
    // A line with nothing on it gives no row.
    if (lineStarted) {
      endValue();
      handler.endRow();
    }
    lineStarted = false;
  }

  private void endValue() {
    String text = value.toString();
    // A value with any quote in it is never trimmed, so spaces inside quotes are kept.
    handler.addColumn(trim && !quoteSeen ? text.trim() : text);
    value.setLength(0);
    quoteSeen = false;
  }
}
