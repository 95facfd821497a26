package BeldeNo;

/** A 401 that a new OAuth token may cure. */
public class OauthRefreshException extends FeedException {
  public OauthRefreshException(String code, String message) {
    // The code is passed through as given.
    super(code, message);
  }
}
