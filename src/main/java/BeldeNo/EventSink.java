package BeldeNo;

/** Receives the events a FeedListener forwards. */
public interface EventSink extends FeedEventListener {
}
