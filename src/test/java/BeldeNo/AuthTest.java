/*
 * Connects to the local ServiceNowInstance started by InstanceFixture and checks each way of
 * signing in. tokens() fetches tokens straight from the instance's oauth_token.do with a password
 * grant, and the tests pass them as OAuthAccessToken or OAuthRefreshToken. Other cases use the
 * OAuthPassword grant or SSO sign-in, or a session id and user token scraped from navpage.do. Each
 * case either expects the admin row back or checks the exact SQLException message.
 */
package BeldeNo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AuthTest extends InstanceFixture {
  /**
   * The client id and secret here match the form body sent by tokens(). The trailing semicolon
   * lets further pairs be appended.
   */
  private static final String CLIENT = "OAuthClientId=driver-client;OAuthClientSecret=driver-secret;";
  private static final String SQL = "SELECT name FROM system_user WHERE user_name = 'admin'";
  /**
   * run returns the column-label line first, then one line per row, so a single matching row gives
   * these two entries.
   */
  private static final List<String> ADMIN_ROW = List.of("name", "System Administrator");

  private static HttpResponse<String> call(HttpRequest.Builder request) throws Exception {
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  private static JSONObject tokens() throws Exception {
    // Each call performs a new password grant, and the JSON it returns carries both access_token
    // and refresh_token.
    return new JSONObject(call(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + instance.getPort() + "/oauth_token.do"))
        .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(
            "grant_type=password&client_id=driver-client&client_secret=driver-secret&username=admin&password=admin"))).body());
  }

  @Test
  void oauthTokensAreSentAndRefreshedOnce() throws Exception {
    assertEquals(ADMIN_ROW, run("AuthScheme=OAuth;OAuthAccessToken=" + tokens().getString("access_token"), SQL));
    // The access token is stale, so with InitiateOAuth=REFRESH the query only succeeds if the
    // connection trades the refresh token for new tokens.
    String refresh = "AuthScheme=OAuth;InitiateOAuth=REFRESH;OAuthAccessToken=stale;" + CLIENT + "OAuthRefreshToken=" + tokens().getString("refresh_token");
    // Both queries use one connection, so the second one depends on the tokens obtained during the
    // first refresh.
    try (Statement statement = DriverManager.getConnection(url(refresh)).createStatement()) {
      assertTrue(statement.executeQuery(SQL).next());
      // the refresh token was used up: the connection keeps the new tokens
      assertTrue(statement.executeQuery(SQL).next());
    }
    // With InitiateOAuth=OFF the stale token is sent unchanged, and the instance's 401 status
    // appears in the message.
    assertTrue(assertThrows(SQLException.class, () -> run("AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=stale", SQL))
        .getMessage().contains("401"));
  }

  @Test
  void passwordGrantGetsATokenAndGrantsAreChecked() throws Exception {
    String password = "AuthScheme=OAuthPassword;InitiateOAuth=GETANDREFRESH;" + CLIENT + "User=admin;";
    assertEquals(ADMIN_ROW, run(password + "Password=admin", SQL));
    // The same properties without a Password fail with a fixed message.
    assertEquals("Username and Password must be provided to setup a connection.", assertThrows(SQLException.class, () -> run(password, SQL)).getMessage());
    assertEquals("Username and Password connection properties are not allowed when using OAuthGrantType=CODE.",
        assertThrows(SQLException.class, () -> run("AuthScheme=OAuth;OAuthGrantType=CODE;Username=admin", SQL)).getMessage());
    assertEquals("The only valid oauth grant type modes are 'code' and 'password'",
        assertThrows(SQLException.class, () -> run("AuthScheme=OAuth;OAuthGrantType=CLIENT", SQL)).getMessage());
  }

  @Test
  void ssoSignsInOrUsesTheGivenSession() throws Exception {
    // The OKTA scheme and UseSSO with user credentials should both sign in and return the admin
    // row.
    assertEquals(ADMIN_ROW, run("AuthScheme=OKTA;User=admin;Password=admin", SQL));
    assertEquals(ADMIN_ROW, run("UseSSO=true;User=admin;Password=admin", SQL));
    // A wrong password under UseSSO fails because no X-UserToken can be obtained.
    assertEquals("Couldn't retrieve X-UserToken from ServiceNow!",
        assertThrows(SQLException.class, () -> run("UseSSO=true;User=admin;Password=wrong", SQL)).getMessage());
    // Signs in with Basic admin:admin to obtain a session cookie and a page that contains the user
    // token.
    HttpResponse<String> page = call(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + instance.getPort() + "/navpage.do"))
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes())));
    // The (?s) flag lets .* cross line breaks, so the whole body is replaced by the hex value of
    // g_ck.
    String token = page.body().replaceAll("(?s).*var g_ck = '([0-9a-f]+)'.*", "$1");
    // Keeps only the JSESSIONID value from the first Set-Cookie header.
    String session = page.headers().firstValue("Set-Cookie").get().replaceAll("JSESSIONID=([^;]*).*", "$1");
    assertEquals(ADMIN_ROW, run("UseSSO=true;_jsessionid=" + session + ";_usertoken=" + token, SQL));
    // A session id that doesn't belong with the token is refused.
    assertThrows(SQLException.class, () -> run("UseSSO=true;_jsessionid=other;_usertoken=" + token, SQL));
  }
}
