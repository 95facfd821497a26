package BeldeNo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;

/** Appends messages to a log file, one line each: time, level, category, message. */
public class Logger {
  private final String file;

  public Logger(String file) {
    this.file = file;
  }

  /** The message may be text or an exception. */
  public synchronized void log(int level, String category, Object message) {
    String text = message instanceof Throwable ? StringUtil.getErrorMessage((Throwable) message) : String.valueOf(message);
    // The file is opened in append mode and closed on every call. Because the method is
    // synchronized, lines from this logger never interleave.
    try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
      out.println(LocalDateTime.now() + " " + level + " [" + category + "] " + text);
    } catch (IOException e) {
      // a log that cannot be written does not stop the driver
    }
  }
}
