/*
 * Checks RsbItem's multi-valued attributes. A "#n" suffix addresses value n counting from 1, a
 * bare "#" appends, and a null value removes the slot. Names must be well formed, meta patterns
 * ending in "*" can't be written, and case sensitivity can't change once values exist.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class RsbItemTest {

  @Test
  void indexedNamesPlaceAppendAndRemoveValues() throws Exception {
    RsbItem item = new RsbItem(false);
    // The item isn't case sensitive, so "RSS:Link" is read back as "rss:link", and setting slot 2
    // of an empty attribute pads slot 1 with "".
    item.setValue("RSS:Link#2", "b", false);
    assertEquals(new Vector<>(java.util.List.of("", "b")), item.getValues("rss:link"));
    item.setValue("rss:link#1", "a", false);
    // A bare "#" appends after b, so c lands in slot 3.
    item.setValue("rss:link#", "c", false);
    assertEquals("[a, b, c]", item.getValues("rss:link").toString());
    assertThrows(FeedException.class, () -> item.getValue("rss:link", -1));
    // getValue counts from 0, so index 1 returns "b", the value set as "#2".
    assertEquals("b", item.getValue("rss:link", 1));
    // A null value removes slot 2, and c moves down into its place.
    item.setValue("rss:link#2", null, false);
    assertEquals("[a, c]", item.getValues("rss:link").toString());
  }

  @Test
  void rejectsMetaInvalidAndOversizedNames() throws Exception {
    RsbItem item = new RsbItem(false);
    FeedException meta = assertThrows(FeedException.class, () -> item.setValue("rss:*", "x", false));
    assertTrue(meta.getMessage().contains("meta attribute"));
    // With the last argument true, a meta name returns false instead of throwing.
    assertFalse(item.setValue("rss:*", "x", true));
    assertThrows(FeedException.class, () -> item.setValue("bad name", "x", false));
    // Slot numbers start at 1, so "#0" is refused, and addValue refuses any indexed name.
    assertThrows(FeedException.class, () -> item.setValue("a#0", "x", false));
    assertThrows(FeedException.class, () -> item.addValue("a#1", "x"));
    // 32768 is the limit, so slot 32769 is one past it.
    assertEquals("An attribute cannot hold more than 32768 values.",
        assertThrows(FeedException.class, () -> item.setValue("a#32769", "x", false)).getMessage());
    item.addValue("a", "1");
    // Once a value exists, case sensitivity can no longer be changed.
    assertThrows(FeedException.class, () -> item.setCaseSensitive(false));
  }

  @Test
  void patternsFindPrefixedNamesAndMergeKeepsCaseRules() throws Exception {
    RsbItem item = new RsbItem(true);
    item.setValue("rss:Title", "t", false);
    item.setValue("rss:guid", "g", false);
    item.addValue("rss:guid", "h");
    item.setValue("plain", "p", false);
    HashMap keys = new HashMap();
    // On this case-sensitive item, "rss:*" matches rss:Title and rss:guid but not plain, giving 2
    // keys.
    item.collectMatching(FeedUtils.findAttributeDef("rss:*", true), keys, false);
    assertEquals(2, keys.size());
    keys.clear();
    item.collectMatching(FeedUtils.findAttributeDef("rss:guid#", true), keys, false);
    // A pattern ending in "#" yields one key per value, numbered from 1.
    assertEquals(java.util.Set.of("rss:guid#1", "rss:guid#2"), keys.keySet());

    RsbItem lower = new RsbItem(false);
    // Merging into a case-insensitive item lets rss:Title be read back as rss:title.
    lower.merge(item);
    assertEquals("[t]", lower.getValues("rss:title").toString());
    assertEquals("[g, h]", RsbItem.copy(item).getValues("rss:guid").toString());
  }
}
