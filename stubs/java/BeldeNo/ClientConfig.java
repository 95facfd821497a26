// Stand-in: the client that FeedListener wraps. Its real work would outgrow its caller, so it
// only keeps the values its setters give and answers process("Name=Value") and process("Name");
// an unknown name is an EngineException.
package BeldeNo;

public class ClientConfig extends StandInComponent<EngineException> {
  public boolean initializing;

  public ClientConfig(FeedEventListener owner, Object obj) throws EngineException {
  }

  public void setCompressed(boolean v) { set("Compressed", v); }
  public void setSenderId(String v) { set("SenderId", v); }
  public void setReceiverId(String v) { set("ReceiverId", v); }
  public void setVersion(String v) { set("Version", v); }
  public void setMode(int v) { set("Mode", v); }
  public void setEncryptionAlgorithm(String v) { set("EncryptionAlgorithm", v); }
  public void setEncryptionCert(String v) { set("EncryptionCert", v); }
  public void setReceiptOptions(String v) { set("ReceiptOptions", v); }
  public void setReceiptTo(String v) { set("ReceiptTo", v); }
  public void setReceiptUrl(String v) { set("ReceiptUrl", v); }
  public void setRequestReceipt(boolean v) { set("RequestReceipt", v); }
  public void setSubject(String v) { set("Subject", v); }
  public void setUserAgent(String v) { set("UserAgent", v); }
  public void setMessageId(String v) { set("MessageId", v); }
  public void setSignatureAlgorithm(String v) { set("SignatureAlgorithm", v); }
  public void setProxyPort(int v) { set("ProxyPort", v); }
  public void setRetryCount(int v) { set("RetryCount", v); }
  public void setUrl(String v) { set("Url", v); }
  public void setTimeout(int v) { set("Timeout", v); }
  public void setLogDirectory(String v) { set("LogDirectory", v); }

  public String process(String s) throws EngineException {
    return run(s);
  }

  @Override
  protected EngineException unknown(String name) {
    return new EngineException(1001, "Unknown property: " + name + ".");
  }
}
