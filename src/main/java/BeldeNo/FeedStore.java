package BeldeNo;

/** Where the items of a feed come from. */
public abstract class FeedStore {
  /** Reads the feed: its channel into the writer's info item, its items to the writer's source. */
  public abstract void read(FeedWriter writer, boolean skipItems) throws QueryException;
}
