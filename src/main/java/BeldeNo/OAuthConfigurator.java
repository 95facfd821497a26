package BeldeNo;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthConfigurator {
  /**
   * Copies the OAuth properties to the settings: OAuthClientId, OAuthClientSecret, the access
   * token as token, OAuthRefreshToken and InitiateOAuth; the grant is CODE, the default. Tokens
   * got for the connection before win over the properties. With InitiateOAuth=GETANDREFRESH, the
   * password grant (AuthScheme OAuthPassword or OAuthGrantType PASSWORD), a user and a password
   * and no token yet, a token is requested from tokenUrl, else from the instance's /oauth_token.do.
   * The code grant's callbackUrl is not used by these requests.
   */
  public static void configure(ConnectionProperties properties, Record settings, Object tokenUrl, Object callbackUrl) throws QueryException {
    SessionInfo session = properties.getSessionInfo();
    settings.set("OAuthClientId", properties.get("OAuthClientId"));
    settings.set("OAuthClientSecret", properties.get("OAuthClientSecret"));
    // A token kept for the session wins over the property, so tokens got earlier are reused.
    settings.set("token", StringUtil.coalesce((String) SessionStore.get(session, "OAuthAccessToken"), properties.get("OAuthAccessToken")));
    settings.set("OAuthRefreshToken", StringUtil.coalesce((String) SessionStore.get(session, "OAuthRefreshToken"), properties.get("OAuthRefreshToken")));
    settings.set("InitiateOAuth", properties.get("InitiateOAuth"));
    // Set to CODE even when the password request below runs.
    settings.set("grant_type", "CODE");
    String user = StringUtil.coalesce(properties.get("user"), properties.get("Username"));
    boolean passwordGrant = StringUtil.equalsIgnoreCase(properties.get("AuthScheme"), "OAuthPassword")
        || StringUtil.equalsIgnoreCase(properties.get("OAuthGrantType"), "PASSWORD");
    // A token is requested here only when none is known yet; an existing one is used as is.
    if (passwordGrant && StringUtil.isNullOrEmpty(settings.get("token")) && StringUtil.equalsIgnoreCase(properties.get("InitiateOAuth"), "GETANDREFRESH")
        && !StringUtil.isNullOrEmpty(user) && !StringUtil.isNullOrEmpty(properties.get("password"))) {
      // A given tokenUrl is used as text. Otherwise the request goes to /oauth_token.do on the
      // InstanceUrl setting.
      requestToken(properties, settings, tokenUrl != null ? tokenUrl.toString() : settings.get("InstanceUrl") + "/oauth_token.do",
          "grant_type=password&username=" + StringUtil.urlEncode(user) + "&password=" + StringUtil.urlEncode(properties.get("password")));
    }
  }

  /**
   * Gets a new access token with the refresh token of the settings, unless another request of the
   * connection got one since these settings were made: that one is taken.
   */
  static void refresh(ConnectionProperties properties, Record settings) throws QueryException {
    // The session holds the latest token. If it differs from the token in these settings, another
    // request has already refreshed, so no new request is sent.
    String kept = (String) SessionStore.get(properties.getSessionInfo(), "OAuthAccessToken");
    if (kept != null && !kept.equals(settings.get("token"))) {
      settings.set("token", kept);
      settings.set("OAuthRefreshToken", (String) SessionStore.get(properties.getSessionInfo(), "OAuthRefreshToken"));
      return;
    }
    // A missing refresh token is sent empty; the server's refusal then surfaces as an exception.
    requestToken(properties, settings, settings.get("access_token_url"),
        "grant_type=refresh_token&refresh_token=" + StringUtil.urlEncode(StringUtil.coalesce(settings.get("OAuthRefreshToken"), "")));
  }

  /** Posts the grant with the client's id and secret; the tokens go to the settings and are kept for the connection. */
  private static void requestToken(ConnectionProperties properties, Record settings, String url, String grant) throws QueryException {
    Record call = new Record();
    call.set("requesttype", "POST");
    // A missing id or secret is sent as an empty value.
    call.set("data", grant + "&client_id=" + StringUtil.urlEncode(StringUtil.coalesce(settings.get("OAuthClientId"), ""))
        + "&client_secret=" + StringUtil.urlEncode(StringUtil.coalesce(settings.get("OAuthClientSecret"), "")));
    call.add("header:name", "Content-Type");
    call.add("header:value", "application/x-www-form-urlencoded");
    WebRequest request = new WebRequest(call, properties.getContext());
    request.setUrl(url);
    WebResponse response = new WebResponse(request);
    String body = new ResponseReader().readText(response);
    JSONObject json;
    try {
      // A body that is not a JSON object counts as having no token.
      json = new JSONObject(body);
    } catch (JSONException e) {
      json = new JSONObject();
    }
    // A status under 400 without access_token also fails. The exception code is the HTTP status.
    if (response.getStatusCode() >= 400 || !json.has("access_token"))
      throw new FeedException(String.valueOf(response.getStatusCode()), "The OAuth token request failed: " + body);
    settings.set("token", json.getString("access_token"));
    // A reply without refresh_token keeps the current refresh token.
    settings.set("OAuthRefreshToken", json.optString("refresh_token", settings.get("OAuthRefreshToken")));
    // Kept for the session, so later configure and refresh calls pick up these tokens.
    SessionStore.put(properties.getSessionInfo(), "OAuthAccessToken", settings.get("token"));
    SessionStore.put(properties.getSessionInfo(), "OAuthRefreshToken", settings.get("OAuthRefreshToken"));
  }
}
