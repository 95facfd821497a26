package BeldeNo;

/**
 * EventForwarder wraps a processing engine and forwards its
 * onProgress and onBytes events to a listener.
 */
public class EventForwarder implements EngineListener
{
  private ProcessingEngine engine = null;
  private ProgressListener listener = null;
  
  public EventForwarder()
  {
    this(null);
  }
  
  public EventForwarder(ProgressListener listener)
  {
    this(listener, null);
  }
  
  /**
   * When extension is null the forwarder itself is passed as the engine's extension object.
   */
  public EventForwarder(ProgressListener listener, Object extension)
  {
    super();
    this.listener = listener;
    try
    {
      engine = new ProcessingEngine(this, extension == null ? this : extension);
      // initializing stays true while defaults are set, and is cleared after the try block even
      // when a setter throws.
      engine.initializing = true;
      engine.setEnabled(false);
      engine.setMode(0);
      engine.setName(""); //$NON-NLS-1$
      engine.setKeyData(new byte[0]);
      engine.setInputData(new byte[0]);
      engine.setOutputData(new byte[0]);
      engine.setLabel(""); //$NON-NLS-1$
      engine.setPath(""); //$NON-NLS-1$
      engine.setVerbose(false);
      engine.setTimeout(0);
      engine.setStrict(false);
    }
    catch (EngineException e)
    {
      // ignored
    }
    engine.initializing = false;
  }
  
  public String process(String s)
  {
    try
    {
      return engine.evaluate(s);
    }
    catch (EngineException e)
    {
      // Engine failures are rethrown unchecked so callers of process need no throws clause.
      throw new RuntimeWrapException(e);
    }
  }
  
  @Override
  public void onProgress(int progress, String msg)
  {
    if (listener != null)
      listener.onProgress(progress, msg);
  }
  
  @Override
  public void onBytes(long total, int fParsing)
  {
    if (listener != null)
      listener.onBytes(total, fParsing);
  }
}
