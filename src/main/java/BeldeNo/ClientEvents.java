/*
 * Callbacks a ProtocolClient raises; ClientListener extends them to receive what a
 * ForwardingListener forwards.
 */
package BeldeNo;

/** Events of a ProtocolClient. */
public interface ClientEvents {
  void onError(String msgText, int msgNum, String other);

  void onVersionMismatch(String expectedVersion, String receivedVersion, boolean shouldFail, long tid, String other);

  void onStatus(int option);

  void onNotice(int option, String other);

  void onCertificate(String id, byte[] certificate);

  void onWarning(int option, String other);

  /**
   * shouldStop is an array, so a listener can write a value back to the caller through it.
   */
  void onIncomingData(byte[] request, String filterOut, String other, String other2, boolean[] shouldStop);

  void onDisconnected(String why);

  void onTransactionEnd(int transCode);

  void onSignedResponse(int strength, long tid, int transCode, byte[] signature);
}
