package BeldeNo;

/** Receives the events a ForwardingListener forwards. */
public interface ClientListener extends ClientEvents {
}
