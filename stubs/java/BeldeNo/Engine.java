// Stand-in: the engine that DelegatingSession wraps. Its real work would outgrow its caller, so
// it only keeps the values its setters give and answers evaluate("Name=Value") and
// evaluate("Name"); an unknown name is an EngineException.
package BeldeNo;

public class Engine extends StandInComponent<EngineException> {
  public boolean initializing;

  public Engine(ProcessListener owner, Object context) throws EngineException {
  }

  public void setEnabled(boolean v) { set("Enabled", v); }
  public void setInputText(String v) { set("InputText", v); }
  public void setInputData(byte[] v) { set("InputData", v); }
  public void setOutputText(String v) { set("OutputText", v); }
  public void setErrorText(String v) { set("ErrorText", v); }
  public void setStatus(String v) { set("Status", v); }
  public void setOutputData(byte[] v) { set("OutputData", v); }
  public void setContentType(String v) { set("ContentType", v); }
  public void setMessage(String v) { set("Message", v); }

  public String evaluate(String script) throws EngineException {
    return run(script);
  }

  @Override
  protected EngineException unknown(String name) {
    return new EngineException(1001, "Unknown property: " + name + ".");
  }
}
