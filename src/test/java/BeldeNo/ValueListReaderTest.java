/*
 * Tests ValueListReader on delimited text whose first line is the header: names match ignoring
 * case, each hasNext moves to the next row, and reset rewinds.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ValueListReaderTest {

  @Test
  void readsHeaderAndQuotedRows() throws Exception {
    ColumnKey key = new ColumnKey(null);
    // Names and unquoted values are trimmed ("y " gives y). A quoted comma stays in the value, ""
    // inside quotes gives one quote, and the blank line is skipped.
    ValueListReader reader = new ValueListReader(i -> "Name, Value\r\nx,\"1,5\"\n\ny ,\"say \"\"hi\"\"\"\n", 0, key);
    assertTrue(reader.hasNext());
    assertEquals("x", reader.getValue("name"));
    assertEquals("1,5", reader.getValue("VALUE"));
    assertTrue(reader.hasNext());
    assertEquals("y", reader.getValue("Name"));
    assertEquals("say \"hi\"", reader.getValue("value"));
    assertFalse(reader.hasNext());
    reader.reset(false);
    assertTrue(reader.hasNext());
    assertTrue(reader.matches(key));
    // Only the key the reader was built with matches, not another key built the same way.
    assertFalse(reader.matches(new ColumnKey(null)));
  }

  @Test
  void usesTheColumnsDelimitersAndSkipsEmptyData() throws Exception {
    // Both ; and | split columns here, and a missing column gives null.
    ValueListReader reader = new ValueListReader(i -> "a;b|c\n1;2|3", 0, new ColumnKey(";|"));
    assertTrue(reader.hasNext());
    assertEquals("3", reader.getValue("c"));
    assertNull(reader.getValue("d"));
    assertFalse(new ValueListReader(i -> "", 0, new ColumnKey(null)).hasNext());
  }
}
