package BeldeNo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/** An item of a feed: its RSS attributes, such as rss:title, rss:link or rss:guid. */
public class FeedItem extends RsbItem {

  public FeedItem() {
    super(false);
  }

  /** A copy with its own attribute table; a deep copy also has its own value lists. */
  public static FeedItem copy(FeedItem item, boolean deep) {
    FeedItem result = new FeedItem();
    // A new map, so adding or removing attributes on the copy leaves the original alone. A shallow
    // copy still shares each value list with the original.
    HashMap attributes = new HashMap(item.getAttributes());
    if (deep) {
      for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        // Replacing an entry's value while iterating is allowed and does not disturb the loop.
        entry.setValue(new Vector((Vector) entry.getValue()));
      }
    }
    result.setAttributes(attributes);
    return result;
  }

  /** The first value of the attribute, or null; unless caseSensitive the name is lower-cased first. */
  public String getAttribute(String name, boolean caseSensitive) {
    Vector values = getValues(caseSensitive ? name : name.toLowerCase());
    // An attribute that is present with no values also gives null.
    return values == null || values.isEmpty() ? null : (String) values.get(0);
  }

  public String findAttribute(String name) {
    return getAttribute(name, false);
  }

  /** Replaces the attribute's values with this one. */
  public void setAttribute(String name, String value) throws FeedException {
    setValue(name, value, false);
  }

  /** Adds a value after those the attribute has. */
  public void addAttribute(String name, String value) throws FeedException {
    addValue(name, value);
  }
}
