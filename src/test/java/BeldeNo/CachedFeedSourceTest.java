/*
 * Checks CachedFeedSource reading RSS files from a temporary directory and keeping them in a disk
 * cache file. Item 0 of getItems holds the channel attributes and the feed items start at index 1,
 * which is why the helpers skip index 0. In these cases MODE_REFRESH answers from the cache alone,
 * while MODE_MERGE reads the feed and returns only the items not already cached. Items are matched
 * by guid, or by link when matchByLink is set.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CachedFeedSourceTest {
  @TempDir
  Path dir;

  private String feed(String name, String... guids) throws Exception {
    // The &amp; checks entity decoding: the channel title comes back as "News & more".
    StringBuilder sb = new StringBuilder("<rss version=\"2.0\"><channel><title>News &amp; more</title>");
    for (String g : guids)
      sb.append("<item><title>T").append(g).append("</title><guid>").append(g).append("</guid><link>http://x/").append(g).append("</link></item>");
    // Returns the path of the written file, which is then used as the feed resource.
    return Files.writeString(dir.resolve(name), sb.append("</channel></rss>").toString()).toString();
  }

  private static String guids(Vector items) {
    StringBuilder sb = new StringBuilder();
    // Starting at 1 skips the channel entry at index 0.
    for (int i = 1; i < items.size(); i++)
      sb.append(((FeedItem) items.get(i)).findAttribute("rss:guid"));
    return sb.toString();
  }

  private static CachedFeedSource onDisk(String resource, int mode, String cache) throws Exception {
    // mode, cacheType and cacheFileName are set on the instance before refresh, which does the
    // reading and caching.
    CachedFeedSource source = new CachedFeedSource(resource, "");
    source.mode = mode;
    source.cacheType = CachedFeedSource.CACHE_DISK;
    source.cacheFileName = cache;
    source.refresh(new FeedWriter());
    return source;
  }

  @Test
  void cachesReadsBackAndMergesNewItems() throws Exception {
    String cache = dir.resolve("cache.xml").toString();
    Settings settings = new Settings();
    settings.setProperty("url", feed("a.xml", "a", "b"));
    // Its refresh writes items a and b to cache.xml, and the later disk reads depend on that.
    CachedFeedSource first = new CachedFeedSource(new FeedWriter(), "feed", settings);
    first.cacheFileName = cache;
    first.refresh(new FeedWriter());
    assertEquals("News & more", first.getItem(0).findAttribute("rss:title"));
    assertEquals("ab", guids(first.getItems()));
    assertEquals("Ta", first.getItem(1).findAttribute("rss:title"));
    // The channel entry carries the date the cache was written.
    assertNotNull(first.getItem(0).findAttribute("rsb:cached_date"));

    // unused.xml doesn't exist, so every value checked here comes from the cache.
    CachedFeedSource cached = onDisk("unused.xml", CachedFeedSource.MODE_REFRESH, cache);
    assertEquals("News & more", cached.getItem(0).findAttribute("rss:title"));
    assertEquals("ab", guids(cached.getItems()));
    assertEquals("http://x/b", cached.getItem(2).findAttribute("rss:link"));

    // b.xml holds b and c; b is already cached, so the merge returns only c, and the cache
    // afterwards holds a, b and c.
    assertEquals("c", guids(onDisk(feed("b.xml", "b", "c"), CachedFeedSource.MODE_MERGE, cache).getItems()));
    assertEquals("abc", guids(onDisk("unused.xml", CachedFeedSource.MODE_REFRESH, cache).getItems()));
  }

  @Test
  void mergeLeavesOutAnItemCachedBeforeItsPlace() throws Exception {
    // The cache is a feed file holding a single item with guid g1.
    String cache = feed("one.xml", "g1");
    // Three items without a guid come first, and the last item repeats guid g1.
    String feed = Files.writeString(dir.resolve("m.xml"), "<rss version=\"2.0\"><channel><item><title>A</title></item><item><title>B</title></item>"
        + "<item><title>C</title></item><item><title>First again</title><guid>g1</guid></item></channel></rss>").toString();
    // The merge drops "First again" because g1 is already cached, while A, B and C have no guid
    // and are all kept.
    Vector items = onDisk(feed, CachedFeedSource.MODE_MERGE, cache).getItems();
    StringBuilder titles = new StringBuilder();
    for (int i = 1; i < items.size(); i++)
      titles.append(((FeedItem) items.get(i)).findAttribute("rss:title"));
    assertEquals("ABC", titles.toString());
  }

  @Test
  void mergeByLinkAndErrors() throws Exception {
    String cache = dir.resolve("links.xml").toString();
    Files.writeString(Path.of(cache), "<rss version=\"2.0\"><channel><item><link>http://x/a</link></item></channel></rss>");
    String feed = Files.writeString(dir.resolve("l.xml"), "<rss version=\"2.0\"><channel><item><link>http://x/a</link></item>"
        + "<item><link>http://x/n</link></item></channel></rss>").toString();
    CachedFeedSource merge = new CachedFeedSource(feed, "");
    merge.mode = CachedFeedSource.MODE_MERGE;
    merge.cacheType = CachedFeedSource.CACHE_DISK;
    merge.cacheFileName = cache;
    merge.matchByLink = true;
    merge.refresh(new FeedWriter());
    assertEquals(2, merge.getItemCount());
    assertEquals("http://x/n", merge.getItem(1).findAttribute("rss:link"));
    // without matchByLink, items with no guid are never the same
    assertEquals(3, onDisk(feed, CachedFeedSource.MODE_MERGE, cache).getItemCount());

    Vector items = new Vector(java.util.List.of(new FeedItem()));
    // writeCache with a null file name refuses with a fixed message.
    assertEquals("A file name should be specified to use feed caching.",
        assertThrows(QueryException.class, () -> CachedFeedSource.writeCache(new FeedWriter(), items, null)).getMessage());
    CachedFeedSource missing = new CachedFeedSource(dir.resolve("none.xml").toString(), "");
    // With the default settings, a resource file that doesn't exist makes refresh throw.
    assertThrows(QueryException.class, () -> missing.refresh(new FeedWriter()));
  }
}
