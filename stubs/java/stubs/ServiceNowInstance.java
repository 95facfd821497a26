// Stand-in: a small ServiceNow instance, for the driver's tests and the README example, since a
// real instance cannot be had here. A JDK HttpServer on 127.0.0.1 serves what the driver calls:
// the Table API (GET with sysparm_ parameters, POST, PATCH, DELETE), the Aggregate API (stats),
// both reading database views too, the service catalog items, /oauth_token.do and /navpage.do
// (the SSO page). Every answer is computed from the data file (stubs/instance.json) and what was
// written since start.
// Run: java -cp "target/classes:target/lib/*" stubs.ServiceNowInstance <port> <data file>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNowInstance {
  private static final String[] OPERATORS = {"ISNOTEMPTY", "ISEMPTY", "NOT LIKE", "NOT IN", "STARTSWITH", "ENDSWITH",
      "LIKE", "IN", "!=", "<=", ">=", "=", "<", ">"};
  private final HttpServer server;
  private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
  private final JSONArray catalogItems;
  private final Map<String, String> users = new HashMap<>();
  private final Map<String, String> clients = new HashMap<>();
  private final Set<String> accessTokens = new HashSet<>();
  private final Set<String> refreshTokens = new HashSet<>();
  /** X-UserToken -> JSESSIONID of each signed-in session. */
  private final Map<String, String> sessions = new HashMap<>();

  private ServiceNowInstance(int port, String dataFile) throws IOException {
    JSONObject data = new JSONObject(Files.readString(Path.of(dataFile)));
    for (Object u : data.getJSONArray("users"))
      users.put(((JSONObject) u).getString("user_name"), ((JSONObject) u).getString("password"));
    for (Object c : data.getJSONArray("oauth_clients"))
      clients.put(((JSONObject) c).getString("client_id"), ((JSONObject) c).getString("client_secret"));
    catalogItems = data.getJSONArray("catalog_items");
    JSONObject t = data.getJSONObject("tables");
    for (String name : t.keySet()) {
      JSONArray columns = t.getJSONObject(name).getJSONArray("columns");
      List<Map<String, String>> rows = new ArrayList<>();
      for (Object r : t.getJSONObject(name).getJSONArray("rows")) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columns.length(); i++)
          row.put(columns.getString(i), ((JSONArray) r).getString(i));
        rows.add(row);
      }
      tables.put(name, rows);
    }
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
  }

  /** Starts an instance on the port (0 for any free one) with the data file. */
  public static ServiceNowInstance start(int port, String dataFile) throws IOException {
    ServiceNowInstance instance = new ServiceNowInstance(port, dataFile);
    instance.server.start();
    return instance;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    ServiceNowInstance instance = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/instance.json");
    System.out.println("ServiceNow stand-in listening on http://127.0.0.1:" + instance.getPort());
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
      if (path.equals("/oauth_token.do")) {
        token(ex, parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
      } else if (path.equals("/navpage.do")) {
        navpage(ex);
      } else if (!authorized(ex)) {
        send(ex, 401, error("User Not Authenticated", "Required to provide Auth information"));
      } else if (path.equals("/api/sn_sc/servicecatalog/items")) {
        List<Object> items = catalogItems.toList();
        page(ex, items, new JSONArray(items.subList(Math.min(offset(params), items.size()), Math.min(offset(params) + limit(params), items.size()))));
      } else if (path.startsWith("/api/now/v1/table/") || path.startsWith("/api/now/v1/stats/")) {
        String[] parts = path.substring("/api/now/v1/".length()).split("/");
        String table = parts[1];
        // a database view is read like a table; a write to it, as to any unknown table, is refused
        if (!tables.containsKey(table) && (view(table) == null || !ex.getRequestMethod().equals("GET") || parts.length > 2))
          send(ex, 400, error("Invalid table " + table, null));
        else if (parts[0].equals("stats"))
          send(ex, 200, new JSONObject().put("result", stats(table, params)));
        else
          table(ex, table, parts.length > 2 ? parts[2] : null, params);
      } else {
        send(ex, 400, error("Requested URI does not represent any resource", path));
      }
    } catch (RuntimeException e) {
      send(ex, 400, error("Exception while reading request", e.getMessage()));
    }
  }

  // Table API

  private void table(HttpExchange ex, String table, String sysId, Map<String, String> params) throws IOException {
    // a client that cannot send PATCH sends POST with X-HTTP-Method-Override
    String method = ex.getRequestHeaders().containsKey("X-HTTP-Method-Override")
        ? ex.getRequestHeaders().getFirst("X-HTTP-Method-Override").toUpperCase() : ex.getRequestMethod();
    if (method.equals("GET") && sysId == null) {
      List<Map<String, String>> rows = select(table, params.get("sysparm_query"));
      int from = Math.min(offset(params), rows.size());
      JSONArray result = new JSONArray();
      for (Map<String, String> row : rows.subList(from, Math.min(from + limit(params), rows.size())))
        result.put(render(ex, table, row, params));
      page(ex, rows, result);
      return;
    }
    Map<String, String> row = null;
    for (Map<String, String> r : tables.get(table))
      row = sysId != null && sysId.equals(r.get("sys_id")) ? r : row;
    if (!method.equals("POST") && row == null) {
      send(ex, 404, error("No Record found", "Record doesn't exist or ACL restricts the record retrieval"));
    } else if (method.equals("DELETE")) {
      tables.get(table).remove(row);
      send(ex, 204, null);
    } else if (method.equals("GET")) {
      send(ex, 200, new JSONObject().put("result", render(ex, table, row, params)));
    } else {
      boolean insert = method.equals("POST");
      if (insert) {
        row = new LinkedHashMap<>();
        row.put("sys_id", UUID.randomUUID().toString().replace("-", ""));
        tables.get(table).add(row);
      }
      JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      for (String field : body.keySet()) {
        Map<String, String> def = dictionary(table, field);
        // fields the dictionary does not have, or marks read-only, are not written
        if (def != null && !"true".equals(def.get("read_only")))
          row.put(field, body.get(field) == JSONObject.NULL ? "" : body.get(field).toString());
      }
      if (dictionary(table, "sys_updated_on") != null)
        row.put("sys_updated_on", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
      send(ex, insert ? 201 : 200, new JSONObject().put("result", render(ex, table, row, params)));
    }
  }

  /** The rows of the table that match the encoded query, in its order. */
  private List<Map<String, String>> select(String table, String query) {
    List<List<String[]>> groups = new ArrayList<>();
    List<Comparator<Map<String, String>>> order = new ArrayList<>();
    for (String part : query == null || query.isEmpty() ? new String[0] : query.split("\\^")) {
      if (part.startsWith("ORDERBY")) {
        boolean desc = part.startsWith("ORDERBYDESC");
        String field = part.substring(desc ? 11 : 7);
        Comparator<Map<String, String>> c = (a, b) -> compare(a.getOrDefault(field, ""), b.getOrDefault(field, ""));
        order.add(desc ? c.reversed() : c);
      } else if (part.startsWith("OR") && !groups.isEmpty()) {
        groups.get(groups.size() - 1).add(term(part.substring(2)));
      } else if (!part.equals("NQ") && !part.isEmpty()) {
        groups.add(new ArrayList<>(List.<String[]>of(term(part))));
      }
    }
    List<Map<String, String>> rows = new ArrayList<>();
    for (Map<String, String> row : tables.containsKey(table) ? tables.get(table) : view(table)) {
      boolean all = true;
      for (List<String[]> group : groups) {
        boolean any = false;
        for (String[] t : group)
          any |= test(row.getOrDefault(t[0], ""), t[1], t[2]);
        all &= any;
      }
      if (all)
        rows.add(row);
    }
    for (int i = order.size() - 1; i >= 0; i--)
      rows.sort(order.get(i));
    return rows;
  }

  /**
   * The rows of a database view, or null for a name that is no view: the rows of its tables, each
   * joined to the earlier ones by its where_clause "field=field", with the fields that the view
   * lists and that the where clauses name, each named prefix_field.
   */
  private List<Map<String, String>> view(String name) {
    String viewId = null;
    for (Map<String, String> v : tables.get("sys_db_view"))
      viewId = name.equals(v.get("name")) ? v.get("sys_id") : viewId;
    if (viewId == null)
      return null;
    List<Map<String, String>> viewTables = new ArrayList<>();
    Set<String> fields = new HashSet<>();
    for (Map<String, String> vt : tables.get("sys_db_view_table")) {
      if (viewId.equals(vt.get("view"))) {
        viewTables.add(vt);
        fields.addAll(List.of(vt.get("where_clause").split("=")));
      }
    }
    for (Map<String, String> f : tables.get("sys_db_view_table_field"))
      for (Map<String, String> vt : viewTables)
        if (vt.get("sys_id").equals(f.get("view_table")))
          fields.add(vt.get("variable_prefix") + "_" + f.get("field"));
    List<Map<String, String>> rows = new ArrayList<>(List.of(new LinkedHashMap<>()));
    for (Map<String, String> vt : viewTables) {
      List<Map<String, String>> joined = new ArrayList<>();
      String[] where = vt.get("where_clause").split("=");
      for (Map<String, String> left : rows) {
        for (Map<String, String> right : tables.get(vt.get("table"))) {
          Map<String, String> row = new LinkedHashMap<>(left);
          right.forEach((field, value) -> {
            if (fields.contains(vt.get("variable_prefix") + "_" + field))
              row.put(vt.get("variable_prefix") + "_" + field, value);
          });
          if (where.length < 2 || row.getOrDefault(where[0], "").equals(row.getOrDefault(where[1], "")))
            joined.add(row);
        }
      }
      rows = joined;
    }
    return rows;
  }

  /** A condition "fieldOPERATORvalue"; field names are lower case, operators upper case. */
  private static String[] term(String text) {
    int i = 0;
    while (i < text.length() && (Character.isLowerCase(text.charAt(i)) || Character.isDigit(text.charAt(i)) || text.charAt(i) == '_'))
      i++;
    for (String op : OPERATORS) {
      if (text.startsWith(op, i))
        return new String[] {text.substring(0, i), op, text.substring(i + op.length())};
    }
    throw new IllegalArgumentException("Invalid query condition: " + text);
  }

  private static boolean test(String actual, String op, String value) {
    String a = actual.toLowerCase(), v = value.toLowerCase();
    switch (op) {
      case "ISEMPTY": return a.isEmpty();
      case "ISNOTEMPTY": return !a.isEmpty();
      case "LIKE": return a.contains(v);
      case "NOT LIKE": return !a.contains(v);
      case "STARTSWITH": return a.startsWith(v);
      case "ENDSWITH": return a.endsWith(v);
      case "IN": return List.of(v.split(",")).contains(a);
      case "NOT IN": return !List.of(v.split(",")).contains(a);
      case "=": return compare(actual, value) == 0;
      case "!=": return compare(actual, value) != 0;
      case "<": return !a.isEmpty() && compare(actual, value) < 0;
      case "<=": return !a.isEmpty() && compare(actual, value) <= 0;
      case ">": return compare(actual, value) > 0;
      default: return compare(actual, value) >= 0;
    }
  }

  /** Numbers compare as numbers, other text ignoring case. */
  private static int compare(String a, String b) {
    try {
      return new BigDecimal(a).compareTo(new BigDecimal(b));
    } catch (NumberFormatException e) {
      return a.compareToIgnoreCase(b);
    }
  }

  /** A row as the service writes it, with the fields and display mode the request asks for. */
  private JSONObject render(HttpExchange ex, String table, Map<String, String> row, Map<String, String> params) {
    String mode = params.getOrDefault("sysparm_display_value", "false").toLowerCase();
    boolean noLink = "true".equalsIgnoreCase(params.get("sysparm_exclude_reference_link"));
    List<String> fields = new ArrayList<>();
    if (params.containsKey("sysparm_fields")) {
      fields.addAll(List.of(params.get("sysparm_fields").split(",")));
    } else {
      for (Map<String, String> def : tables.get("sys_dictionary")) {
        if (hierarchy(table).contains(def.get("name")))
          fields.add(def.get("element"));
      }
      for (String field : row.keySet())
        if (!fields.contains(field))
          fields.add(field);
    }
    JSONObject result = new JSONObject();
    for (String field : fields) {
      String value = row.getOrDefault(field, "");
      Map<String, String> def = dictionary(table, field);
      if (def != null && def.get("internal_type").equals("reference") && !value.isEmpty()) {
        String display = display(def.get("reference"), value);
        String link = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/now/v1/table/" + def.get("reference") + "/" + value;
        JSONObject ref = new JSONObject();
        if (!mode.equals("false"))
          ref.put("display_value", display);
        if (!mode.equals("true"))
          ref.put("value", value);
        if (!noLink)
          ref.put("link", link);
        result.put(field, noLink && !mode.equals("all") ? (mode.equals("true") ? display : value) : ref);
      } else {
        result.put(field, mode.equals("all") ? new JSONObject().put("display_value", value).put("value", value) : value);
      }
    }
    return result;
  }

  /** The display field of the referenced row, or the value itself when there is no such row. */
  private String display(String table, String sysId) {
    for (Map<String, String> row : tables.getOrDefault(table, List.of())) {
      if (sysId.equals(row.get("sys_id"))) {
        for (Map<String, String> def : tables.get("sys_dictionary")) {
          if (hierarchy(table).contains(def.get("name")) && "true".equals(def.get("display")))
            return row.getOrDefault(def.get("element"), "");
        }
      }
    }
    return sysId;
  }

  /** The table and the tables it extends, from sys_db_object. */
  private List<String> hierarchy(String table) {
    List<String> names = new ArrayList<>();
    String current = table;
    while (current != null) {
      names.add(current);
      String parent = null;
      for (Map<String, String> o : tables.get("sys_db_object")) {
        if (current.equals(o.get("name")) && !o.get("super_class").isEmpty()) {
          for (Map<String, String> p : tables.get("sys_db_object"))
            parent = p.get("sys_id").equals(o.get("super_class")) ? p.get("name") : parent;
        }
      }
      current = parent;
    }
    return names;
  }

  /** The dictionary entry of the field, on the table or a table it extends. */
  private Map<String, String> dictionary(String table, String field) {
    for (Map<String, String> def : tables.get("sys_dictionary")) {
      if (hierarchy(table).contains(def.get("name")) && field.equals(def.get("element")))
        return def;
    }
    return null;
  }

  // Aggregate API

  private Object stats(String table, Map<String, String> params) {
    Map<String, List<Map<String, String>>> groups = new TreeMap<>();
    String[] groupBy = params.getOrDefault("sysparm_group_by", "").isEmpty() ? new String[0] : params.get("sysparm_group_by").split(",");
    for (Map<String, String> row : select(table, params.get("sysparm_query"))) {
      StringBuilder key = new StringBuilder();
      for (String f : groupBy)
        key.append(row.getOrDefault(f, "")).append('\u0000');
      groups.computeIfAbsent(key.toString(), k -> new ArrayList<>()).add(row);
    }
    if (groupBy.length == 0)
      return new JSONObject().put("stats", aggregate(groups.getOrDefault("", List.of()), params));
    JSONArray result = new JSONArray();
    for (List<Map<String, String>> rows : groups.values()) {
      JSONObject stats = aggregate(rows, params);
      boolean keep = true;
      for (String having : params.getOrDefault("sysparm_having", "").isEmpty() ? new String[0] : params.get("sysparm_having").split(",")) {
        String[] h = having.split("\\^");
        String fn = h[0].toLowerCase();
        String value = fn.equals("count") ? String.valueOf(rows.size()) : aggregateOf(fn, h[1], rows);
        keep &= value != null && test(value, h[2], h[3]);
      }
      JSONArray fields = new JSONArray();
      for (String f : groupBy)
        fields.put(new JSONObject().put("field", f).put("value", rows.get(0).getOrDefault(f, "")));
      if (keep)
        result.put(new JSONObject().put("stats", stats).put("groupby_fields", fields));
    }
    return result;
  }

  private static JSONObject aggregate(List<Map<String, String>> rows, Map<String, String> params) {
    JSONObject stats = new JSONObject();
    if ("true".equalsIgnoreCase(params.get("sysparm_count")))
      stats.put("count", String.valueOf(rows.size()));
    for (String fn : new String[] {"sum", "avg", "min", "max"}) {
      String fields = params.get("sysparm_" + fn + "_fields");
      if (fields != null && !fields.isEmpty()) {
        JSONObject values = new JSONObject();
        for (String field : fields.split(","))
          values.put(field, aggregateOf(fn, field, rows));
        stats.put(fn, values);
      }
    }
    return stats;
  }

  private static String aggregateOf(String fn, String field, List<Map<String, String>> rows) {
    BigDecimal sum = BigDecimal.ZERO;
    String min = null, max = null;
    int count = 0;
    for (Map<String, String> row : rows) {
      String v = row.getOrDefault(field, "");
      if (v.isEmpty())
        continue;
      count++;
      min = min == null || compare(v, min) < 0 ? v : min;
      max = max == null || compare(v, max) > 0 ? v : max;
      try {
        sum = sum.add(new BigDecimal(v));
      } catch (NumberFormatException e) {
        // text counts for min and max only
      }
    }
    switch (fn) {
      case "sum": return sum.toPlainString();
      case "avg": return count == 0 ? "" : sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64).stripTrailingZeros().toPlainString();
      case "min": return min;
      default: return max;
    }
  }

  // Sign-in

  private boolean authorized(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth != null && auth.startsWith("Basic ")) {
      String[] up = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
      return up.length == 2 && up[1].equals(users.get(up[0]));
    }
    if (auth != null && auth.startsWith("Bearer "))
      return accessTokens.contains(auth.substring(7));
    String userToken = ex.getRequestHeaders().getFirst("X-UserToken");
    String cookie = ex.getRequestHeaders().getFirst("Cookie");
    return userToken != null && cookie != null && cookie.contains("JSESSIONID=" + sessions.get(userToken));
  }

  private void token(HttpExchange ex, Map<String, String> form) throws IOException {
    String grant = form.getOrDefault("grant_type", "");
    String clientId = form.get("client_id");
    boolean client = clientId != null && clients.containsKey(clientId) && clients.get(clientId).equals(form.get("client_secret"));
    boolean granted = client && (grant.equals("password") ? form.containsKey("password") && form.get("password").equals(users.get(form.get("username")))
        : grant.equals("refresh_token") && refreshTokens.remove(form.getOrDefault("refresh_token", "")));
    if (!granted) {
      send(ex, 401, new JSONObject().put("error", "access_denied").put("error_description", "access_denied"));
      return;
    }
    String access = UUID.randomUUID().toString().replace("-", "");
    String refresh = UUID.randomUUID().toString().replace("-", "");
    accessTokens.add(access);
    refreshTokens.add(refresh);
    send(ex, 200, new JSONObject().put("access_token", access).put("refresh_token", refresh).put("token_type", "Bearer").put("expires_in", 1799));
  }

  /** The UI page of a signed-in user: it carries the session's user token, g_ck, and sets its cookie. */
  private void navpage(HttpExchange ex) throws IOException {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Basic ") || !authorized(ex)) {
      send(ex, 401, error("User Not Authenticated", "Required to provide Auth information"));
      return;
    }
    String userToken = UUID.randomUUID().toString().replace("-", "");
    String sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    sessions.put(userToken, sessionId);
    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/; HttpOnly");
    byte[] page = ("<html><head><script>var g_ck = '" + userToken + "';</script></head><body>ServiceNow</body></html>").getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "text/html");
    ex.sendResponseHeaders(200, page.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(page);
    }
  }

  // HTTP helpers

  private static void page(HttpExchange ex, List<?> all, JSONArray result) throws IOException {
    ex.getResponseHeaders().add("X-Total-Count", String.valueOf(all.size()));
    send(ex, 200, new JSONObject().put("result", result));
  }

  private static int offset(Map<String, String> params) {
    return Integer.parseInt(params.getOrDefault("sysparm_offset", "0"));
  }

  private static int limit(Map<String, String> params) {
    return Integer.parseInt(params.getOrDefault("sysparm_limit", "10000"));
  }

  private static JSONObject error(String message, String detail) {
    return new JSONObject().put("error", new JSONObject().put("message", message).put("detail", detail == null ? JSONObject.NULL : detail))
        .put("status", "failure");
  }

  private static Map<String, String> parseQuery(String query) {
    Map<String, String> params = new HashMap<>();
    for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return params;
  }

  private static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json");
    ex.sendResponseHeaders(status, body == null ? -1 : bytes.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(bytes);
    }
  }
}
