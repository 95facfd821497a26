package BeldeNo;

/** One element of a connection string: the key as written, the normalized key and the value. */
public class ConnectionStringElement {
  /**
   * keyText keeps the spelling that was written; key is the normalized form.
   */
  public String keyText;
  public String key;
  public String value;
}
