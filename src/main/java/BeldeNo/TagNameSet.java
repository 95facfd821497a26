package BeldeNo;

/** The names of one script tag: its local name and the prefixed forms (rsb:, api:, arc:) that name it. */
public class TagNameSet {
  private static final String[] PREFIXES = {"rsb", "api", "arc"};
  private final String[] names;

  public TagNameSet(String... names) {
    this.names = names;
  }

  /** The local name of a script tag such as "rsb:if", or null for a tag of no script prefix. */
  public static String localName(String tagName) {
    // A tag with no colon gives null. The prefix ignores case, and the local name is lower-cased:
    // "RSB:If" gives "if".
    int colon = tagName.indexOf(':');
    for (String prefix : PREFIXES) {
      if (colon != -1 && tagName.substring(0, colon).equalsIgnoreCase(prefix))
        return tagName.substring(colon + 1).toLowerCase();
    }
    return null;
  }

  /** The tag name as the element writes it. */
  public String nameOf(DomElement element) {
    return element.name;
  }

  /** The tag with the prefix, or the first prefixed form for none. */
  public String defaultName(String prefix) {
    // names[0] is the local name and names[1] the first prefixed form. With no prefix, at least
    // two names must have been given.
    return StringUtil.isNullOrEmpty(prefix) ? names[1] : prefix + ":" + names[0];
  }

  /** Another tag with the prefix of tagName: qualify("api:last", "call") is "api:call". */
  public static String qualify(String tagName, String localName) {
    int colon = tagName.indexOf(':');
    // A tag with no colon gives the local name alone.
    return colon == -1 ? localName : tagName.substring(0, colon + 1) + localName;
  }
}
