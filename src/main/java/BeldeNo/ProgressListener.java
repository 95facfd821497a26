package BeldeNo;

/** Receives the events an EventForwarder forwards. */
public interface ProgressListener extends EngineListener {
}
