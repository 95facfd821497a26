package BeldeNo;

import java.util.Hashtable;

public class ConnectionPropertyHelper {
  /** Copies each connection property to the settings; the configurator then sets what it works out. */
  public static void copyDefaults(Record settings, ConnectionProperties properties) throws FeedException {
    // Every property is copied, whether the settings use it or not.
    for (String name : properties.names())
      settings.set(name, properties.get(name));
  }

  /** The key=value pairs of a text such as "a=1;b=2", keys in lower case. */
  public static Hashtable parseProperties(String text) throws Exception {
    Hashtable result = new Hashtable();
    // Null text parses as empty and gives an empty table.
    ConnectionStringParser parser = new ConnectionStringParser(StringUtil.coalesce(text, ""));
    for (ConnectionStringElement e = parser.parseNext(); e != null; e = parser.parseNext()) {
      // An element without a key or a value is left out, as Hashtable cannot hold null.
      if (e.key != null && e.value != null)
        result.put(e.key, e.value);
    }
    return result;
  }
}
