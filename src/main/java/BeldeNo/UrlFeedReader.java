package BeldeNo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed from a URL or a file path. Each element of the channel becomes an
 * attribute rss:name of the writer's info item; each item's elements become attributes of a
 * FeedItem handed to the writer. Element names with a prefix keep it.
 */
public class UrlFeedReader extends FeedStore {
  private final String url;

  public UrlFeedReader(String url) {
    this.url = url;
  }

  @Override
  public void read(FeedWriter writer, boolean skipItems) throws QueryException {
    // Text with "://" is opened as a URL, anything else as a file path.
    try (InputStream in = url.indexOf("://") != -1 ? new URL(url).openStream() : new FileInputStream(url)) {
      SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
        private FeedItem item;
        private final StringBuilder text = new StringBuilder();
        // Depth 1 is rss, 2 channel, 3 the channel's children and items, 4 an item's children.
        // Deeper elements are ignored.
        private int depth;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
          depth++;
          // Cleared at each start, so an element holds only the text after its last child began.
          text.setLength(0);
          // Only an unprefixed "item" at depth 3 starts an item.
          if (depth == 3 && qName.equals("item"))
            item = new FeedItem();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          try {
            // Unprefixed names get "rss:", prefixed ones keep theirs: "dc:creator" stays.
            String name = qName.indexOf(':') == -1 ? "rss:" + qName : qName;
            if (depth == 3 && item != null) {
              if (!skipItems)
                writer.addItem(item);
              item = null;
            } else if (depth == 4 && item != null) {
              item.addAttribute(name, text.toString());
            } else if (depth == 3 && writer.getInfo() != null) {
              writer.getInfo().addAttribute(name, text.toString());
            }
          } catch (QueryException e) {
            // A SAX handler cannot throw QueryException. It is wrapped here and unwrapped below,
            // so the caller gets the original.
            throw new RuntimeWrapException(e);
          }
          // Lowered after the checks, so they see the element's own depth.
          depth--;
        }
      });
    } catch (RuntimeWrapException e) {
      throw (QueryException) e.getCause();
    } catch (Exception e) {
      // Parser, I/O and URL failures all become a QueryException naming the feed.
      throw new QueryException("rsb:feed", "Failed to read the feed " + url + ": " + StringUtil.getErrorMessage(e), e);
    }
  }
}
