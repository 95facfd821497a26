package BeldeNo;

/** Receives the items of a feed as they are read. */
public interface FeedSource {
  /**
   * FeedWriter.addItem calls this on the source at the top of its stack.
   */
  void addItem(FeedWriter writer, FeedItem item) throws QueryException;
}
