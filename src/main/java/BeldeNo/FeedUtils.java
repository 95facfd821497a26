package BeldeNo;

public class FeedUtils {

  /**
   * Parses an attribute name such as "rss:guid", "name#2", "name#" or "rss:*". Returns null for a
   * name that is not valid: empty, with an empty prefix or local part, with white space, or with a
   * position that is not a number from 1 up. Unless caseSensitive, the full name is lower-cased.
   */
  public static AttributeDef findAttributeDef(String name, boolean caseSensitive) {
    if (StringUtil.isNullOrEmpty(name))
      return null;
    AttributeDef def = new AttributeDef();
    String base = name;
    int hash = name.indexOf('#');
    if (hash != -1) {
      def.indexed = true;
      base = name.substring(0, hash);
      String position = name.substring(hash + 1);
      if (position.length() > 0) {
        try {
          // parseInt also takes a sign, so "name#+2" gives 2. Too many digits overflow and give
          // null.
          def.index = Integer.parseInt(position);
        } catch (NumberFormatException e) {
          return null;
        }
        if (def.index < 1)
          return null;
      }
    }
    int colon = base.indexOf(':');
    int at = base.indexOf('@');
    // A colon after an '@' does not start a prefix: "a@b:c" is taken whole as the local name.
    if (colon != -1 && (at == -1 || colon < at)) {
      def.prefix = base.substring(0, colon);
      def.localName = base.substring(colon + 1);
      if (def.prefix.length() == 0)
        return null;
    } else {
      def.localName = base;
    }
    // The white-space check is on the name without its "#n".
    if (def.localName.length() == 0 || base.matches(".*\\s.*"))
      return null;
    def.meta = base.indexOf('*') != -1 || base.indexOf('?') != -1;
    // fullName also leaves out "#n": "RSS:Guid#2" gives "rss:guid" when not case-sensitive.
    def.fullName = caseSensitive ? base : base.toLowerCase();
    return def;
  }
}
