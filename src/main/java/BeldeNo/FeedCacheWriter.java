package BeldeNo;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Writes a feed as RSS 2.0 to a stream, the channel from feedInfo and one item per addItem, in a
 * form UrlFeedReader reads back.
 */
public class FeedCacheWriter implements FeedSource {
  public FeedItem feedInfo;
  public OutputStream stream;
  private boolean started;

  @Override
  public void addItem(FeedWriter writer, FeedItem item) throws QueryException {
    // The header goes out once, before the first item.
    start();
    write("<item>" + elements(item) + "</item>\n");
  }

  /** An error met while caching is kept in the file as a comment. */
  public void addError(FeedWriter writer, QueryException e) {
    // A failure while writing the error is dropped, so the caller's own error handling goes on.
    try {
      write("<!-- " + escape(StringUtil.getErrorMessage(e)).replace("--", "- -") + " -->\n");
    } catch (QueryException ignored) {
      // the stream failed as well
    }
  }

  public void finish(FeedWriter writer) {
    try {
      // Called again here so a feed with no items still gets the declaration and an empty channel.
      start();
      write("</channel></rss>\n");
      stream.flush();
    } catch (QueryException | IOException ignored) {
      // nothing more can be written
    }
  }

  private void start() throws QueryException {
    if (!started) {
      started = true;
      write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><channel>\n"
          + (feedInfo == null ? "" : elements(feedInfo)) + "\n");
    }
  }

  private static String elements(FeedItem item) {
    StringBuilder sb = new StringBuilder();
    // A TreeMap sorts the names, so elements come out in the same order every time.
    for (Iterator it = new TreeMap(item.getAttributes()).keySet().iterator(); it.hasNext();) {
      String name = (String) it.next();
      // rss:title becomes <title>. Other prefixed names, such as rsb:x, keep their prefix, which
      // the header declares.
      String tag = name.startsWith("rss:") ? name.substring(4) : name;
      // Each value gets its own element, so an attribute with several values gives repeated tags.
      for (Object value : item.getValues(name))
        sb.append('<').append(tag).append('>').append(escape((String) value)).append("</").append(tag).append('>');
    }
    return sb.toString();
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private void write(String s) throws QueryException {
    try {
      stream.write(s.getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new QueryException("rsb:cache", "Failed to cache the feed due to the following error. " + StringUtil.getErrorMessage(e), e);
    }
  }
}
