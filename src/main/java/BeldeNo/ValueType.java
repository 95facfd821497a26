package BeldeNo;

/** The kind of a value of a parsed statement. */
public enum ValueType {
  /**
   * See ValueWrapper.getType for which values map to each kind.
   */
  NULL, STRING, NUMBER, BOOLEAN
}
