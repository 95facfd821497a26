// Stand-in: the sign-in with the identity provider (OneLogin, Okta, ADFS, PingFederate). A sign-in
// service is not rebuilt here: this stands for it by putting the user's name and password as a
// Basic Authorization header into the settings, marking startSSOFlow, and starting an empty
// Cookies table in the SessionStore. The instance stand-in's /navpage.do accepts that header.
package BeldeNo;

import java.util.Hashtable;

public class SsoProcessor {
  private final ConnectionProperties properties;
  private final Record settings;

  public SsoProcessor(Config command, ConnectionProperties properties, Record settings) {
    this.properties = properties;
    this.settings = settings;
  }

  public void process() throws QueryException {
    String user = StringUtil.coalesce(properties.get("SSOUser"), properties.get("user"));
    String password = StringUtil.coalesce(properties.get("SSOPassword"), properties.get("password"));
    settings.add("header:name", "Authorization");
    settings.add("header:value", "Basic " + StringUtil.encodeBase64(user + ":" + password));
    settings.set("startSSOFlow", "true");
    SessionStore.put(properties.getSessionInfo(), "Cookies", new Hashtable());
  }
}
