/*
 * Wraps a ClientConfig and relays its callbacks to an optional EventSink. The constructors chain
 * down to the two-argument one, which builds the client with this listener and applies default
 * settings. process hands input to that client, and each event method forwards to the sink only
 * when one was given, so with a null sink every event is dropped.
 */
package BeldeNo;

public class FeedListener implements FeedEventListener
{

  public FeedListener()
  {
    this(null);
  }

  public FeedListener(EventSink sink)
  {
    this(sink, null);
  }

  public FeedListener(EventSink sink, Object obj)
  {
    listener = sink;
    try
    {
      // When obj is null the listener itself is passed as the second argument.
      client = new ClientConfig(this, obj != null ? obj : this);
      // The initializing flag stays true only while the defaults below are applied.
      client.initializing = true;
      client.setCompressed(false);
      client.setSenderId("");
      client.setReceiverId("");
      client.setVersion("1.0");
      client.setMode(0);
      client.setEncryptionAlgorithm("3DES");
      client.setEncryptionCert("");
      client.setReceiptOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
      client.setReceiptTo("");
      client.setReceiptUrl("");
      client.setRequestReceipt(true);
      client.setSubject("");
      client.setUserAgent("");
      client.setMessageId("");
      client.setSignatureAlgorithm("sha-256");
      client.setProxyPort(0);
      client.setRetryCount(3);
      client.setUrl("");
      client.setTimeout(60);
      client.setLogDirectory("");
    }
    catch(EngineException ignored) { }
    // This runs even when a setter throws, because the EngineException is caught, but any setters
    // after the failing one are skipped.
    client.initializing = false;
  }

  public String process(String s)
  {
    try
    {
      return client.process(s);
    }
    catch(EngineException e)
    {
      // process declares no throws clause, so the checked EngineException must be wrapped in this
      // unchecked exception before it reaches callers.
      throw new RuntimeWrapException(e);
    }
  }

  @Override
  public void onStatus(String s, int i, String s1)
  {
    if(listener != null)
      listener.onStatus(s, i, s1);
  }

  @Override
  public void onEvent(String s, String s1, boolean flag, long l, String s2)
  {
    if(listener != null)
      listener.onEvent(s, s1, flag, l, s2);
  }

  @Override
  public void onCode(int i)
  {
    if(listener != null)
      listener.onCode(i);
  }

  @Override
  public void onCodeText(int i, String s)
  {
    if(listener != null)
      listener.onCodeText(i, s);
  }

  @Override
  public void onData(String s, byte data[])
  {
    if(listener != null)
      listener.onData(s, data);
  }

  @Override
  public void onError(int i, String s)
  {
    if(listener != null)
      listener.onError(i, s);
  }

  @Override
  public void onPart(byte data[], String s, String s1, String s2, boolean flags[])
  {
    if(listener != null)
      listener.onPart(data, s, s1, s2, flags);
  }

  @Override
  public void onName(String s)
  {
    if(listener != null)
      listener.onName(s);
  }

  @Override
  public void onCount(int i)
  {
    if(listener != null)
      listener.onCount(i);
  }

  @Override
  public void onBlock(int i, long l, int j, byte data[])
  {
    if(listener != null)
      listener.onBlock(i, l, j, data);
  }

  private ClientConfig client;
  private EventSink listener;
}
