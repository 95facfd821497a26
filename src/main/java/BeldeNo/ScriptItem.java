package BeldeNo;

import java.util.Vector;

/**
 * A named set of attributes that a script reads and writes; names ignore case. "name#" reads the
 * number of values, "name#2" the second one.
 */
public class ScriptItem extends RsbItem {

  public ScriptItem() {
    super(false);
  }

  /** The first value of the attribute, or null. */
  public String getValue(String attr) {
    AttributeDef def = FeedUtils.findAttributeDef(attr, false);
    // A name that findAttributeDef rejects reads as null.
    if (def == null)
      return null;
    Vector values = getValues(def.fullName);
    // Index -1 marks "name#", which gives the count; a missing attribute gives "0".
    if (def.indexed && def.index == -1)
      return String.valueOf(values == null ? 0 : values.size());
    // "name#n" counts from 1; an index past the end gives null.
    int position = def.indexed ? def.index - 1 : 0;
    return values != null && position < values.size() ? (String) values.get(position) : null;
  }

  public int getValueCount(String attr) {
    Vector values = getValues(attr.toLowerCase());
    return values == null ? 0 : values.size();
  }
}
