/*
 * Builds the connection settings record from the operation's connection properties. It first
 * resolves the instance URL, then settles the authentication scheme, inferring it when the scheme
 * is "Auto". It then fills in the fields of one of three branches: SSO with session token and
 * cookies, OAuth grant setup, or plain credentials. Last it writes the URLs derived from the
 * instance URL and copies through the remaining table options. performSsoLogin and the SSO branch
 * share the session store, which holds the X-UserToken and the cookie map across calls.
 */
package BeldeNo;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionConfigurator {

  /**
   * Configures the connection settings from the connection properties
   * of the given operation.
   *
   * @param command
   *          the operation holding the connection properties
   * @param connection
   *          the connection settings to fill in
   * @throws QueryException
   */
  public static void configure(Config command, Record connection) throws QueryException {
    // The "connection" object must be a ConnectionProperties or the cast fails; copyDefaults runs
    // before every other write into connection below.
    ConnectionProperties connectionProperties = (ConnectionProperties) command.getObject("connection");
    ConnectionPropertyHelper.copyDefaults(connection, connectionProperties);

    // Read raw here; when it is "Auto" the block below may replace it before it is stored in
    // connection.
    String authScheme = connectionProperties.get("authscheme");

    String url;
    // Compute the instance URL based on properties
    if (StringUtil.isNullOrEmpty(connectionProperties.get("url"))) {
      // Instance
      String instance = connectionProperties.get("Instance");
      // With neither url nor Instance given there is nothing to build an address from, so the
      // error names the url property.
      if (StringUtil.isNullOrEmpty(instance)) {
        throw ExceptionFactory.create("500", "Parameter {0} is required in the connection string", "url");
      }

      // Instance must be a bare name, because a scheme and the fixed domain suffix are added
      // around it on the next line; a value that already starts with a scheme is refused.
      if (instance.startsWith("http://") || instance.startsWith("https://")) {
        throw ExceptionFactory.create("500", "Instance connection string option is of an invalid format. See documentation at: 'Connection String Options -> Instance' for more information", new Object[0]);
      }

      url = "https://" + instance + ".service-now.com";
    }
    else {
      url = connectionProperties.get("url");
      if (!(url.startsWith("http://") || url.startsWith("https://"))) {
        url = "https://" + url;
      }
      // Only one trailing slash is dropped, so the suffixes added later ("/api/now/v1/table/",
      // "/oauth_auth.do") do not produce a doubled slash after a single-slash ending.
      if (url.endsWith("/")) {
        url = url.substring(0, url.length() - 1);
      }
    }

    // performSsoLogin reads this key back to build the navpage address.
    connection.set("InstanceUrl", url);

    //Infer the authentication method from those values provided, if auth scheme is "Auto"
    if (StringUtil.equalsIgnoreCase(authScheme, "Auto")) {
      // Auto resolves to a user/password scheme only when both are filled and the operation is
      // none of the three OAuth token operations; with client id and secret instead it becomes
      // OAuth, and with neither it stays "Auto" and reaches the credentials branch further down.
      if (!StringUtil.isNullOrEmpty(connectionProperties.get("user"))
          && !StringUtil.isNullOrEmpty(connectionProperties.get("password"))
          && !(StringUtil.contains(new String[]{"GetOAuthAccessToken", "GetOAuthAuthorizationURL", "RefreshOAuthAccessToken"}, command.getString("operationname"), true)))
      {
        // SSOProperties is checked before SSOLoginUrl, so when both are set the result is
        // OneLogin.
        if (!StringUtil.isNullOrEmpty(connectionProperties.get("SSOProperties"))) {
          authScheme = "OneLogin";
        }
        else if (!StringUtil.isNullOrEmpty(connectionProperties.get("SSOLoginUrl"))) {
          if (!StringUtil.isNullOrEmpty(connectionProperties.get("SSOLoginUrl"))) {
            authScheme = "PingFederate";
          }
          else {
          authScheme = "Okta";
          }
        }
        else {
          // User and password with no SSO property at all gives Basic.
          authScheme = "Basic";
        }
      }
      else if (!StringUtil.isNullOrEmpty(connectionProperties.get("oauthclientid")) && !StringUtil.isNullOrEmpty(connectionProperties.get("oauthclientsecret"))) {
        authScheme = "OAuth";
      }
    }

    // Stored after inference so every branch below and every later reader of connection see the
    // resolved scheme.
    connection.set("authscheme", authScheme);

    // A scheme from the SSO list turns SSO on by itself; for any other scheme the usesso property
    // decides, defaulting to false.
    boolean usesso = StringUtil.contains(new String[]{"OneLogin", "OKTA", "ADFS", "PingFederate"}, authScheme, true);

    if (!usesso) {
      usesso = connectionProperties.getBoolean("usesso", false);
    }

    if (usesso) {
      try {
        // Each key/value pair parsed from SSOProperties is copied onto connection before the named
        // SSO fields below are written.
        Hashtable nodes = ConnectionPropertyHelper.parseProperties(connectionProperties.get("SSOProperties"));
        Enumeration e = nodes.keys();
        while (e.hasMoreElements()) {
          String node = (String) e.nextElement();
          connection.set(node, (String) nodes.get(node));
        }

        connection.set("usesso", connectionProperties.get("usesso"));
        connection.set("SSOProvider", connectionProperties.get("SSOProvider"));
        connection.set("SSOLoginUrl", connectionProperties.get("SSOLoginUrl"));
        connection.set("SSOUser", connectionProperties.get("SSOUser"));
        connection.set("SSOPassword", connectionProperties.get("SSOPassword"));
        connection.set("user", connectionProperties.get("user"));
        // With no password property the value "OnStart" is stored in its place.
        connection.set("password", StringUtil.coalesce(connectionProperties.get("password"), "OnStart"));


        // ACSUrl is the same instance URL computed above.
        connection.set("ACSUrl", url);
      }
      catch (Exception e) {
        // Not a valid SSO Configuration. ignore
      }

      // Names are appended to a comma-separated list; an empty starting list yields
      // ",JSESSIONID,X-UserToken" with a leading comma.
      String sensitiveurl = StringUtil.coalesce(connection.get("sensitiveurlparams"), "");
      connection.set("sensitiveurlparams", sensitiveurl + ",JSESSIONID,X-UserToken");
      String sensitiveresponseattributes = StringUtil.coalesce(connection.get("sensitiveresponseattributes"), "");
      connection.set("sensitiveresponseattributes", sensitiveresponseattributes + ",JSESSIONID,g_ck");

      // Only when both the session id and the user token are supplied is the login flow skipped
      // and the pair used directly as header and cookie.
      final String JSESSIONID = connectionProperties.get("_jsessionid");
      final String XUserToken = connectionProperties.get("_usertoken");

      if (StringUtil.isNullOrEmpty(JSESSIONID) || StringUtil.isNullOrEmpty(XUserToken)) {
        // STEP 0: GET SESSION INFORMATION
        SessionInfo sessionInfo = connectionProperties.getSessionInfo();

        // STEP 1: PERFORM SSO LOGIN
        final SsoProcessor ssoProcessor = new SsoProcessor(command, connectionProperties, connection);
        // startSSOFlow is read from connection after process() returns, so whatever process writes
        // there decides whether the page scrape runs.
        ssoProcessor.process();

        if (StringUtil.toBoolean(connection.get("startSSOFlow"), false)) {
            performSsoLogin(connectionProperties, connection);
        }

        // STEP 2: CONFIGURE X-UserToken
        String xusertoken = (String) SessionStore.get(sessionInfo, "X-UserToken");
        connection.add("header:name", "X-UserToken");
        connection.add("header:value", xusertoken);

      }
      else {
        connection.add("header:name", "X-UserToken");
        connection.add("header:value", XUserToken);

        connection.add("cookiename", "JSESSIONID");
        connection.add("cookievalue", JSESSIONID);
      }
    }
    else if (StringUtil.contains(new String[]{"OAuth", "OAuthPassword"}, authScheme, true)) {
      OAuthConfigurator.configure(connectionProperties, connection, null, null);

      // OAuthPassword just sets GrantType to password
      if (StringUtil.equalsIgnoreCase(authScheme, "OAuthPassword")) {
        // OAuthPassword differs from OAuth only here: the grant type is forced to password
        // whatever oauthgranttype says.
        connection.set("grant_type", "password");
      }
      else if (!StringUtil.isNullOrEmpty(connectionProperties.get("oauthgranttype")) && StringUtil.equalsIgnoreCase(authScheme, "OAuth")) {
        // oauthgranttype is honoured only for the plain OAuth scheme.
        connection.set("grant_type", connectionProperties.get("oauthgranttype"));
      }

      // Setting initiateoauth to OFF skips every grant check below.
      if (!StringUtil.equalsIgnoreCase(connectionProperties.get("initiateoauth"), "OFF")) {
        if (StringUtil.equalsIgnoreCase(connection.get("grant_type"), "password")) {
          // The password grant needs a user under either "user" or "Username", plus a password.
          if (((StringUtil.isNullOrEmpty(connectionProperties.get("user")) && StringUtil.isNullOrEmpty(connectionProperties.get("Username"))) || StringUtil.isNullOrEmpty(connectionProperties.get("password")))) {
            // No Username / Password connection properties were provided
            throw ExceptionFactory.create("500", "Username and Password must be provided to setup a connection.", new Object[0]);
          }

          applyCredentials(connection, connectionProperties);
        }
        else if (!StringUtil.equalsIgnoreCase(connection.get("grant_type"), "CODE")) {
          // grant_type is read back from connection, so it may come from OAuthConfigurator or the
          // defaults as well as the two lines above; anything other than password or code is
          // refused.
          throw ExceptionFactory.create("500", "The only valid oauth grant type modes are 'code' and 'password'", new Object[0]);
        }
        else {
          if (!StringUtil.isNullOrEmpty(connectionProperties.get("Username")) || !StringUtil.isNullOrEmpty(connectionProperties.get("password"))) {
            throw ExceptionFactory.create("500",
                "Username and Password connection properties are not allowed when using OAuthGrantType=CODE.", new Object[0]);
          }
        }
      }
    }
    else {     
      // Every scheme that is neither SSO nor OAuth, including an "Auto" left unresolved, only gets
      // credentials copied.
      applyCredentials(connection, connectionProperties);
    }

    // Stored as the text "true" or "false", reflecting the final decision rather than the raw
    // property.
    connection.set("usesso", usesso + "");

    // Set the base url
    connection.set("BaseUrl", url + "/api/now/v1/table/");

    connection.set("authorize_url", url + "/oauth_auth.do");
    connection.set("access_token_url", url + "/oauth_token.do");

    // Copy connection properties to the connection settings
    if (!StringUtil.isNullOrEmpty(connectionProperties.get("DisplayValue"))) {
      connection.set("DisplayValue", connectionProperties.get("DisplayValue"));
    }
    // A PageSize of zero or below is left empty, so its readers take their default.
    connection.set("PageSize", StringUtil.toInt(connectionProperties.get("PageSize"), 0) > 0 ? connectionProperties.get("PageSize") : null);

    connection.set("UseDisplayTableNames", connectionProperties.get("UseDisplayTableNames"));
    connection.set("ShowDescriptions", connectionProperties.get("ShowDescriptions"));
    connection.set("IncludeSystemTables", connectionProperties.get("IncludeSystemTables"));
    connection.set("IncludeDatabaseViews", connectionProperties.get("IncludeDatabaseViews"));
    connection.set("GetColumnsMetadata", connectionProperties.get("GetColumnsMetadata"));
  }

  /**
   * "user" wins over "Username"; whichever is used is written under both keys. An empty password
   * writes nothing, leaving any earlier value in connection.
   */
  private static void applyCredentials(Record connection, ConnectionProperties connector) throws QueryException {
    if (!StringUtil.isNullOrEmpty(connector.get("user"))) {
      connection.set("Username", connector.get("user"));
      connection.set("user", connector.get("user"));
    }
    else if (!StringUtil.isNullOrEmpty(connector.get("Username"))) {
      connection.set("Username", connector.get("Username"));
      connection.set("user", connector.get("Username"));
    }

    if (!StringUtil.isNullOrEmpty(connector.get("password"))) {
      connection.set("password", connector.get("password"));
    }
  }

  /**
   * Fetches the instance navigation page with the current settings and scrapes the session token
   * from it, then records the response cookies for this request and for the session.
   */
  private static void performSsoLogin(ConnectionProperties connectionProperties, Record connection) throws QueryException {
    SessionInfo sessionInfo = connectionProperties.getSessionInfo();

    // The cookie map already held for the session is updated in place below and put back at the
    // end.
    Hashtable cookies = (Hashtable) SessionStore.get(sessionInfo, "Cookies");

    WebRequest request = new WebRequest(connection, connectionProperties.getContext());
    request.setUrl(connection.get("InstanceUrl") + "/navpage.do");

    WebResponse response = new WebResponse(request);

    ResponseReader reader = new ResponseReader();

    // Receive the page to scrape
    String page = reader.readText(response);

    // Without the "var g_ck = '" marker there is no token to cut out, so the login is reported as
    // failed.
    if (!page.contains("var g_ck = '")) {
      throw ExceptionFactory.create("SSO", "Couldn't retrieve X-UserToken from ServiceNow!", new Object[0]);
    }
    else {
      // Cut it from the string
      String xUserToken = page.substring(page.indexOf("var g_ck = '") + "var g_ck = '".length());
      // The token runs from just after the marker up to the next single quote: page text "var g_ck
      // = 'abc123';" gives "abc123".
      xUserToken = xUserToken.substring(0, xUserToken.indexOf("'"));

      // Grab the cookies
      Hashtable cookiesMap = response.getCookies();
      Enumeration cookiesEnum = cookiesMap.keys();
      while (cookiesEnum.hasMoreElements()) {
        String cookieName = (String) cookiesEnum.nextElement();
        String cookieVal = (String) cookiesMap.get(cookieName);

        connection.add("cookiename", cookieName);
        // The request cookie keeps only the part before the first ';', dropping attributes, while
        // the session map below keeps the full value.
        connection.add("cookievalue", cookieVal.substring(0, cookieVal.indexOf(";")));

        cookies.put(cookieName, cookieVal);
      }

      // Saved so the SSO branch of configure can read the token back from the session store.
      SessionStore.put(sessionInfo, "X-UserToken", xUserToken);
      SessionStore.put(sessionInfo, "Cookies", cookies);
    }
  }

}
