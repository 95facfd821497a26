/*
 * Tests that match sets flag[0] only when the part name equals the collector's and the content,
 * read as text, fits the expected text. Content that cannot be read as text also counts as a
 * match. Collected lines are joined with CRLF.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class TextCollectorTest {

  @Test
  void matchesByNameAndParsedContent() throws Exception {
    byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
    boolean[] flag = {false};
    new TextCollector("part", "", "", "hello").match(hello, "/", "part", "text", flag);
    assertTrue(flag[0]);
    flag[0] = false;
    new TextCollector("part", "", "", "bye").match(hello, "/", "part", "text", flag);
    assertFalse(flag[0]);
    // flag is already false here, so this checks that another name leaves it unset.
    new TextCollector("other", "", "", "").match(hello, "/", "part", "text", flag);
    assertFalse(flag[0]);
    // content that is not text cannot be parsed and still counts as a match
    new TextCollector("part", "", "", "bye").match(new byte[] {(byte) 0xff, (byte) 0xfe}, "/", "part", "bin", flag);
    assertTrue(flag[0]);
  }

  @Test
  void collectsLinesEndedByCrlf() {
    TextCollector collector = new TextCollector("report.txt", "", "", "");
    collector.reset();
    collector.appendLine("first");
    collector.appendLine("second");
    // Every line, the last included, ends with CRLF.
    assertEquals("first\r\nsecond\r\n", collector.getText());
  }
}
