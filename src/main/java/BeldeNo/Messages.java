/*
 * Constant strings for the log category and a generic error label.
 */
package BeldeNo;

/** Log categories. */
public class Messages {
  public static final String LOG_CATEGORY = "REST";
  public static final String GENERIC_ERROR = "ERROR";
}
