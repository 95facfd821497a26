/*
 * Wraps an Engine so scripts can be evaluated, and passes log and saveBytes calls on to an
 * optional LogSink. The constructor chain ends in the three-argument form. That form builds the
 * engine with this session as its first argument, and with the given context or, when none is
 * given, the session itself. It then seeds empty defaults while the engine's initializing flag is
 * raised.
 */
package BeldeNo;

public class DelegatingSession implements ProcessListener {
    private Engine engine = null;
    private LogSink listener = null;

    public DelegatingSession() {
        this(null);
    }

    public DelegatingSession(LogSink logger) {
        this(logger, null);
    }

    public DelegatingSession(LogSink logger, Object context) {
        this.listener = logger;
        try {
            // A null context falls back to the session itself as the engine's context argument.
            engine = new Engine(this, context == null ? this : context);
            // The flag stays raised only while the defaults are set. It is cleared after the try
            // block whether or not a setter threw EngineException.
            engine.initializing = true;
            engine.setEnabled(false);
            engine.setInputText("");
            engine.setInputData(new byte[0]);
            engine.setOutputText("");
            engine.setErrorText("");
            engine.setStatus("ok");
            engine.setOutputData(new byte[0]);
            engine.setContentType("");
            engine.setMessage("");
        } catch (EngineException ex) {
            // defaults are optional; failures are ignored
        }
        engine.initializing = false;
    }

    /**
     * Returns the engine's evaluation result. An EngineException is rethrown unchecked as
     * RuntimeWrapException, so callers need no throws clause.
     */
    public String process(String script) {
        try {
            return engine.evaluate(script);
        } catch (EngineException ex) {
            throw new RuntimeWrapException(ex);
        }
    }

    @Override
    public void log(int severity, String message) {
        // With no sink, messages and saved bytes are dropped silently.
        if (listener != null)
            listener.log(severity, message);
    }

    @Override
    public void saveBytes(String name, byte[] data) {
        if (listener != null) {
            listener.saveBytes(name, data);
        }
    }

}
