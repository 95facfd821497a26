/*
 * A checked engine error that carries only the given message.
 */
package BeldeNo;

public class EngineException extends Exception {
  public EngineException(int code, String message) {
    super(message);
  }
}
