// Stand-in support: the property store shared by the component stand-ins Engine,
// ProcessingEngine, ClientConfig and ProtocolClient. It keeps the value each setter gives under
// the setter's property name and answers "Name=Value" and "Name", names ignoring case.
package BeldeNo;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

abstract class StandInComponent<E extends EngineException> {
  private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  protected void set(String name, Object value) {
    properties.put(name, value instanceof byte[] ? new String((byte[]) value, StandardCharsets.ISO_8859_1) : String.valueOf(value));
  }

  /** The error for a property this component does not have. */
  protected abstract E unknown(String name);

  /** "Name=Value" sets the property and returns ""; "Name" returns its value. */
  protected String run(String text) throws E {
    int eq = text.indexOf('=');
    String name = (eq == -1 ? text : text.substring(0, eq)).trim();
    if (!properties.containsKey(name))
      throw unknown(name);
    if (eq == -1)
      return properties.get(name);
    properties.put(name, text.substring(eq + 1).trim());
    return "";
  }
}
