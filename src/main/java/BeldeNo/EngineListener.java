package BeldeNo;

/** Events of a ProcessingEngine. */
public interface EngineListener {
  /**
   * Both methods are abstract, so an implementation must supply both events.
   */
  void onProgress(int progress, String msg);

  void onBytes(long total, int fParsing);
}
