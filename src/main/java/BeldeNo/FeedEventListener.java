/*
 * Declares ten callbacks, each a void method with no result, so an implementation only observes
 * what it is told; EventSink takes over this set unchanged.
 */
package BeldeNo;

/** Events of a ClientConfig. */
public interface FeedEventListener {
  void onStatus(String s, int i, String s1);

  void onEvent(String s, String s1, boolean flag, long l, String s2);

  void onCode(int i);

  void onCodeText(int i, String s);

  void onData(String s, byte[] data);

  void onError(int i, String s);

  void onPart(byte[] data, String s, String s1, String s2, boolean[] flags);

  void onName(String s);

  void onCount(int i);

  void onBlock(int i, long l, int j, byte[] data);
}
