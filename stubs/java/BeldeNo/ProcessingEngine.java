// Stand-in: the processing engine that EventForwarder wraps. Its real work would outgrow its
// caller, so it only keeps the values its setters give and answers evaluate("Name=Value") and
// evaluate("Name"); an unknown name is an EngineException.
package BeldeNo;

public class ProcessingEngine extends StandInComponent<EngineException> {
  public boolean initializing;

  public ProcessingEngine(EngineListener owner, Object extension) throws EngineException {
  }

  public void setEnabled(boolean v) { set("Enabled", v); }
  public void setMode(int v) { set("Mode", v); }
  public void setName(String v) { set("Name", v); }
  public void setKeyData(byte[] v) { set("KeyData", v); }
  public void setInputData(byte[] v) { set("InputData", v); }
  public void setOutputData(byte[] v) { set("OutputData", v); }
  public void setLabel(String v) { set("Label", v); }
  public void setPath(String v) { set("Path", v); }
  public void setVerbose(boolean v) { set("Verbose", v); }
  public void setTimeout(int v) { set("Timeout", v); }
  public void setStrict(boolean v) { set("Strict", v); }

  public String evaluate(String s) throws EngineException {
    return run(s);
  }

  @Override
  protected EngineException unknown(String name) {
    return new EngineException(1001, "Unknown property: " + name + ".");
  }
}
