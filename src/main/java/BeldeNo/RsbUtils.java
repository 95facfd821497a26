package BeldeNo;

import java.util.Iterator;
import java.util.TreeMap;

public class RsbUtils {
  /** The URL of the feed being produced. */
  static volatile String currentUrl;

  /** The store that reads the feed resource. */
  public static FeedStore createStore(String resource, String baseUrl) {
    // baseUrl is not used; the reader works from the resource alone.
    return new UrlFeedReader(resource);
  }

  public static FeedStore createStore(FeedWriter writer, String resource, String baseUrl) {
    // The writer is not used; this returns the same store as the two-argument form.
    return createStore(resource, baseUrl);
  }

  public static void setCurrentUrl(String url) {
    currentUrl = url;
  }

  /** name=value pairs of the params item, URL-encoded and joined by '&'; "" for none. */
  public static String buildQueryString(FeedItem params) {
    StringBuilder sb = new StringBuilder();
    if (params != null) {
      // The TreeMap copy sorts the names, so the same params always give the same string.
      for (Iterator it = new TreeMap(params.getAttributes()).keySet().iterator(); it.hasNext();) {
        String name = (String) it.next();
        for (Object value : params.getValues(name))
          sb.append(sb.length() > 0 ? "&" : "").append(StringUtil.urlEncode(name)).append('=').append(StringUtil.urlEncode((String) value));
      }
    }
    return sb.toString();
  }
}
