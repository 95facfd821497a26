package BeldeNo;

/** Events of an Engine. */
public interface ProcessListener {
  void log(int severity, String message);

  void saveBytes(String name, byte[] data);
}
