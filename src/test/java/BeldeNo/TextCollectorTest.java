package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class TextCollectorTest {

  // The filters are private and have no setter, so the test fills them directly.
  private static TextCollector withFilters(String name, String content) throws Exception {
    TextCollector collector = new TextCollector();
    for (String[] f : new String[][] {{"nameFilter", name}, {"typeFilter", ""}, {"pathFilter", ""}, {"contentFilter", content}}) {
      java.lang.reflect.Field field = TextCollector.class.getDeclaredField(f[0]);
      field.setAccessible(true);
      field.set(collector, f[1]);
    }
    return collector;
  }

  @Test
  void matchesByNameAndParsedContent() throws Exception {
    byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
    boolean[] flag = {false};
    withFilters("part", "hello").match(hello, "/", "part", "text", flag);
    assertTrue(flag[0]);
    flag[0] = false;
    withFilters("part", "bye").match(hello, "/", "part", "text", flag);
    assertFalse(flag[0]);
    withFilters("other", "").match(hello, "/", "part", "text", flag);
    assertFalse(flag[0]);
    // content that is not text cannot be parsed and still counts as a match
    withFilters("part", "bye").match(new byte[] {(byte) 0xff, (byte) 0xfe}, "/", "part", "bin", flag);
    assertTrue(flag[0]);
  }
}
