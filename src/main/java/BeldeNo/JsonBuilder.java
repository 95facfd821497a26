package BeldeNo;

import java.math.BigDecimal;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Builds a JSON body from values at paths such as /json/a/b. */
public class JsonBuilder {
  private final JSONObject root = new JSONObject();

  /** Puts the value at the path, written as the AggregateType says. */
  public void add(String path, String value, int aggregateType) {
    // "/json/a/b" gives the parts [a, b]. A path without the "/json/" prefix is split as it
    // stands.
    String[] parts = path.replaceFirst("^/json/", "").split("/");
    JSONObject node = root;
    for (int i = 0; i < parts.length - 1; i++) {
      // A missing member, or one that is not an object, is replaced by an empty object.
      if (node.optJSONObject(parts[i]) == null)
        node.put(parts[i], new JSONObject());
      node = node.getJSONObject(parts[i]);
    }
    Object written = value;
    try {
      // Boolean.valueOf never throws: anything other than "true" (in any case) gives false.
      if (aggregateType == AggregateType.NUMBER)
        written = new BigDecimal(value);
      else if (aggregateType == AggregateType.BOOLEAN)
        written = Boolean.valueOf(value);
      else if (aggregateType == AggregateType.AGGREGATE)
        written = new JSONTokener(value).nextValue();
    } catch (RuntimeException e) {
      // a value that is not of its kind is written as text
    }
    // A null value is written as JSON null, because org.json's put with null removes the key.
    node.put(parts[parts.length - 1], written == null ? JSONObject.NULL : written);
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
