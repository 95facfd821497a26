// Stand-in: the protocol client that ForwardingListener wraps. Its real work would outgrow its
// caller, so it only keeps the values its setters give and answers process("Name=Value") and
// process("Name"); an unknown name is a ClientException.
package BeldeNo;

public class ProtocolClient extends StandInComponent<ClientException> {
  public boolean settingDefaults;

  public ProtocolClient(ClientEvents owner, Object o) throws ClientException {
  }

  public void setKeepAlive(boolean v) { set("KeepAlive", v); }
  public void setVersion(String v) { set("Version", v); }
  public void setLocalHost(String v) { set("LocalHost", v); }
  public void setPassword(String v) { set("Password", v); }
  public void setFollowRedirects(boolean v) { set("FollowRedirects", v); }
  public void setProxyServer(String v) { set("ProxyServer", v); }
  public void setProxyUser(String v) { set("ProxyUser", v); }
  public void setProxyPassword(String v) { set("ProxyPassword", v); }
  public void setPostData(byte[] v) { set("PostData", v); }
  public void setUser(String v) { set("User", v); }
  public void setLocalPort(int v) { set("LocalPort", v); }
  public void setMaxRetries(int v) { set("MaxRetries", v); }
  public void setTimeout(int v) { set("Timeout", v); }
  public void setUrl(String v) { set("Url", v); }

  public String process(String request) throws ClientException {
    return run(request);
  }

  @Override
  protected ClientException unknown(String name) {
    return new ClientException(1001, "Unknown property: " + name + ".");
  }
}
