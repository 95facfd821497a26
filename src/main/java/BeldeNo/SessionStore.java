package BeldeNo;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Values kept for a sign-in session, such as its user token and cookies. */
public class SessionStore {
  /**
   * Weak keys, so an entry goes once nothing else holds its SessionInfo.
   */
  private static final Map<SessionInfo, Map<String, Object>> STORE = new WeakHashMap<>();

  public static synchronized Object get(SessionInfo info, String key) {
    Map<String, Object> values = STORE.get(info);
    return values == null ? null : values.get(key);
  }

  public static synchronized void put(SessionInfo info, String key, Object value) {
    // The info's map is made on its first put.
    STORE.computeIfAbsent(info, k -> new HashMap<>()).put(key, value);
  }
}
