package BeldeNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a JSON response into rows. The rows are the elements of the array at each path (or the
 * object there); nested values are flattened: member k of object p is p_k, element i of array p
 * is p + i. An aggregate path keeps its raw JSON text under its name. Names are lower case.
 */
public class JsonRowParser {
  private boolean enabled;
  BaseRequest handler;
  private Hashtable aggregates = new Hashtable();

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** The request the rows go to. */
  public void setHandler(BaseRequest handler) {
    this.handler = handler;
  }

  /** Lower-case paths such as /json/result/category and the names their raw JSON goes under. */
  public void setAggregates(Hashtable aggregates) {
    this.aggregates = aggregates;
  }

  /**
   * Every row gets the same column indexes: the union of all names, in first-seen order.
   */
  void parse(String body, List<String> paths) throws FeedException {
    // a response with no body, as that of a DELETE, has no rows
    if (!enabled || body.isEmpty())
      return;
    Object json;
    try {
      // Text that is not JSON may yield a plain string, which is rejected below.
      json = new JSONTokener(body).nextValue();
    } catch (JSONException e) {
      json = null;
    }
    if (!(json instanceof JSONObject) && !(json instanceof JSONArray))
      throw new FeedException("500", StringUtil.format("{0} Expected json, but could not parse the response.", "Invalid JSON markup."));
    List<Map<String, String>> flat = new ArrayList<>();
    for (String path : paths) {
      // Any path other than /json is a JSON pointer under the root object. For example,
      // /json/result becomes /result. A root array is read only through /json.
      Object node = path.equals("/json") ? json : json instanceof JSONObject ? ((JSONObject) json).optQuery(path.substring(5)) : null;
      // A single object becomes a one-row list. A missing path or a scalar gives no rows.
      JSONArray items = node instanceof JSONArray ? (JSONArray) node : new JSONArray();
      if (node instanceof JSONObject)
        items.put(node);
      for (Object item : items) {
        Map<String, String> row = new LinkedHashMap<>();
        // The path is lower-cased to match the lower-case keys of the aggregates.
        flatten(item, "", path.toLowerCase(), row);
        flat.add(row);
      }
    }
    // A name gets the next index the first time any row has it. Rows lacking that name keep null
    // at that index.
    HashMap<String, Integer> indexes = new HashMap<>();
    for (Map<String, String> row : flat) {
      for (String name : row.keySet())
        indexes.putIfAbsent(name, indexes.size());
    }
    for (Map<String, String> row : flat) {
      Vector<String> values = new Vector<>();
      // setSize fills the row with nulls, so every row has a slot for every name.
      values.setSize(indexes.size());
      for (Map.Entry<String, String> value : row.entrySet())
        values.set(indexes.get(value.getKey()), value.getValue());
      handler.rows.add(new RowData(indexes, values));
    }
  }

  private void flatten(Object value, String name, String path, Map<String, String> row) {
    // The empty name keeps a whole row item from being taken as an aggregate.
    if (aggregates.containsKey(path) && !name.isEmpty()) {
      row.put((String) aggregates.get(path), value.toString());
    } else if (value instanceof JSONObject) {
      for (String key : ((JSONObject) value).keySet())
        flatten(((JSONObject) value).get(key), name.isEmpty() ? key.toLowerCase() : name + "_" + key.toLowerCase(), path + "/" + key.toLowerCase(), row);
    } else if (value instanceof JSONArray) {
      for (int i = 0; i < ((JSONArray) value).length(); i++)
        flatten(((JSONArray) value).get(i), name + i, path, row);
    } else if (!name.isEmpty()) {
      // JSON null becomes a null value. A bare scalar row item, which has an empty name, adds
      // nothing.
      row.put(name, value == JSONObject.NULL ? null : value.toString());
    }
  }
}
