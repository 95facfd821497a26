/*
 * Wraps a ProtocolClient, giving it fixed default settings and passing each request string through
 * process. The wrapper is also the client's event sink: every ClientEvents callback it receives is
 * forwarded to an optional ClientListener. With no listener, events are dropped silently.
 */
package BeldeNo;

public class ForwardingListener implements ClientEvents {

  private ProtocolClient client = null;

  private ClientListener listener = null;

  public ForwardingListener() {
    this((ClientListener)null);
  }

  public ForwardingListener(ClientListener listener) {
    this(listener, null);
  }

  /**
   * owner is passed to the client alongside this wrapper; when it is null the wrapper itself
   * stands in as the owner.
   */
  public ForwardingListener(ClientListener listener, Object owner) {
    this.listener = listener;
    try {
      client = new ProtocolClient(this, owner == null ? this : owner);
      // The flag is raised only while the defaults below are applied and cleared after the try, so
      // it is reset even when a setter throws a ClientException.
      client.settingDefaults = true;

      //set defaults
      client.setKeepAlive(false);
      client.setVersion("1.0");
              client.setLocalHost("");
              client.setPassword("");
              client.setFollowRedirects(true);
              client.setProxyServer("");
              client.setProxyUser("");
              client.setProxyPassword("");
              client.setPostData(new byte[] {});
              client.setUser("");
              client.setLocalPort(0);
              client.setMaxRetries(3);
              client.setTimeout(60);
              // The defaults are no keep-alive, version 1.0, redirects followed, three retries, a
              // 60-second timeout and empty strings for host, user, password, proxy and URL.
              client.setUrl("");
              
    } catch (ClientException e) {
      
    }
    client.settingDefaults = false;
  }

  public String process(String request) {
    String response = null;
    try {
      response = client.process(request);
    } catch (ClientException e) {
      // The checked ClientException is wrapped in an unchecked exception, so callers of process
      // need no throws clause.
      throw new ClientRuntimeException(e);
    }
    return response;
  }

  // implement ClientEvents

  @Override
  public void onError(String msgText, int msgNum, String other) {
    // This null check, repeated in every callback below, makes a listener optional.
    if (listener != null) {
      listener.onError(msgText, msgNum, other);
    }
  }

  @Override
  public void onVersionMismatch(String expectedVersion, String receivedVersion, boolean shouldFail, long tid, String other) {
    if (listener != null) {
      listener.onVersionMismatch(expectedVersion, receivedVersion, shouldFail, tid, other);
    }
  }

  @Override
  public void onStatus(int option) {
    if (listener != null) {
      listener.onStatus(option);
    }
  }

  @Override
  public void onNotice(int option, String other) {
    if (listener != null) {
      listener.onNotice(option, other);
    }
  }

  @Override
  public void onCertificate(String id, byte[] certificate) {
    if (listener != null) {
      listener.onCertificate(id, certificate);
    }
  }

  @Override
  public void onWarning(int option, String other) {
    if (listener != null) {
      listener.onWarning(option, other);
    }
  }

  @Override
  public void onIncomingData(byte[] request, String filterOut, String other, String other2, boolean[] shouldStop) {
    if (listener != null) {
      listener.onIncomingData(request, filterOut, other, other2, shouldStop);
    }
  }

  @Override
  public void onDisconnected(String why) {
    if (listener != null) {
      listener.onDisconnected(why);
    }
  }

  @Override
  public void onTransactionEnd(int transCode) {
    if (listener != null) {
      listener.onTransactionEnd(transCode);
    }
  }

  @Override
  public void onSignedResponse(int strength, long tid, int transCode, byte[] signature) {
    if (listener != null) {
      listener.onSignedResponse(strength, tid, transCode, signature);
    }
  }

}
