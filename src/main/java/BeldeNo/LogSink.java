package BeldeNo;

/** Receives the events a DelegatingSession forwards. */
public interface LogSink extends ProcessListener {
}
