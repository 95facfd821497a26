package BeldeNo;

import java.util.LinkedHashMap;
import java.util.Map;

/** A small map that keeps the 1000 entries used last. */
public class SimpleCache<K, V> {
  /**
   * Access order: get moves a key to the end, so the eldest entry is the one used least recently.
   */
  private final Map<K, V> map = new LinkedHashMap<K, V>(16, 0.75f, true) {
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
      return size() > 1000;
    }
  };

  /** True when the key is cached; its value is then put in out[0]. */
  public synchronized boolean lookup(K key, V[] out) {
    V value = map.get(key);
    // A cached null value reads as a miss.
    if (value == null)
      return false;
    out[0] = value;
    return true;
  }

  public synchronized void put(K key, V value) {
    map.put(key, value);
  }
}
