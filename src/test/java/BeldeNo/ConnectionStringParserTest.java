/*
 * Checks ConnectionStringParser by joining each parsed element as key=value| until parseNext
 * returns null. Keys come back trimmed and lowercased, and quoted values keep their semicolons,
 * with a doubled quote standing for one. Braces and key-only entries are accepted only once
 * switched on. Malformed text fails with QueryException.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConnectionStringParserTest {

  private static String parseAll(ConnectionStringParser parser) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (ConnectionStringElement e = parser.parseNext(); e != null; e = parser.parseNext())
      sb.append(e.key).append('=').append(e.value).append('|');
    return sb.toString();
  }

  @Test
  void parsesQuotedBracedAndKeyOnlyValues() throws Exception {
    assertEquals("a=1|b=x;y|", parseAll(new ConnectionStringParser("a=1; b='x;y'")));
    assertEquals("user=admin|c=say \"hi\"|", parseAll(new ConnectionStringParser("User = admin ;c=\"say \"\"hi\"\"\"")));
    ConnectionStringParser braces = new ConnectionStringParser("k={v;w}");
    braces.setAllowBraces(true);
    assertEquals("k=v;w|", parseAll(braces));
    ConnectionStringParser keyOnly = new ConnectionStringParser("flag;a=1");
    keyOnly.setAllowKeyOnly(true);
    assertEquals("flag=null|a=1|", parseAll(keyOnly));
  }

  @Test
  void rejectsBadSyntax() throws Exception {
    assertEquals("The connection string is invalid.",
        assertThrows(QueryException.class, () -> new ConnectionStringParser(null)).getMessage());
    // "a='x" has length 4, so index 4 is the end of the text, where the closing quote was still
    // expected.
    assertEquals("Invalid connection string syntax at index [4]",
        assertThrows(QueryException.class, () -> parseAll(new ConnectionStringParser("a='x"))).getMessage());
    // Text after a closing quote, a stray closing quote, and a key without '=' while key-only mode
    // is off all fail.
    for (String text : new String[] {"a=x'", "a='x' y", "abc"})
      assertThrows(QueryException.class, () -> parseAll(new ConnectionStringParser(text)), text);
  }
}
