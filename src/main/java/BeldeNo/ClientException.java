/*
 * An EngineException that carries a numeric code and a message.
 */
package BeldeNo;

public class ClientException extends EngineException {
  public ClientException(int code, String message) {
    super(code, message);
  }
}
