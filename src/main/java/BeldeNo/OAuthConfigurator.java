package BeldeNo;

public class OAuthConfigurator {
  /**
   * Copies the OAuth properties to the settings: OAuthClientId, OAuthClientSecret, the access
   * token as token, OAuthRefreshToken and InitiateOAuth; the grant is CODE, the default.
   */
  public static void configure(ConnectionProperties properties, Record settings, Object tokenUrl, Object callbackUrl) throws QueryException {
    settings.set("OAuthClientId", properties.get("OAuthClientId"));
    settings.set("OAuthClientSecret", properties.get("OAuthClientSecret"));
    settings.set("token", properties.get("OAuthAccessToken"));
    settings.set("OAuthRefreshToken", properties.get("OAuthRefreshToken"));
    settings.set("InitiateOAuth", properties.get("InitiateOAuth"));
    settings.set("grant_type", "CODE");
  }
}
