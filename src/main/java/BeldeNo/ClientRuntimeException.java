/*
 * Wraps a ClientException as an unchecked exception through RuntimeWrapException.
 */
package BeldeNo;

public class ClientRuntimeException extends RuntimeWrapException {
  public ClientRuntimeException(ClientException cause) {
    super(cause);
  }
}
