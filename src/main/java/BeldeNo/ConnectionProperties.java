package BeldeNo;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/** The properties of a connection, by name ignoring case. */
public class ConnectionProperties {
  private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private final SessionInfo sessionInfo = new SessionInfo();

  public ConnectionProperties(Properties properties) {
    // stringPropertyNames includes defaults but only string keys and values. Names that differ
    // only in case collapse into one entry.
    for (String name : properties.stringPropertyNames())
      this.properties.put(name, properties.getProperty(name));
  }

  public String get(String name) {
    return properties.get(name);
  }

  public boolean getBoolean(String name, boolean def) {
    return StringUtil.toBoolean(get(name), def);
  }

  /** The names of the properties given. */
  public Iterable<String> names() {
    return properties.keySet();
  }

  public SessionInfo getSessionInfo() {
    return sessionInfo;
  }

  /** What a web request of this connection reads its options (Timeout) from. */
  public Object getContext() {
    // The connection itself serves as the context.
    return this;
  }
}
