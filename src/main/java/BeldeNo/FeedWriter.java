package BeldeNo;

import java.util.Stack;

/**
 * The state of a feed being produced: stacks of the feed item, the feed info, the request
 * parameters and the sources that receive the items read.
 */
public class FeedWriter {
  /**
   * Each push must be matched by a pop; popping an empty stack throws EmptyStackException.
   */
  private final Stack<FeedItem> feeds = new Stack<>();
  private final Stack<FeedItem> infos = new Stack<>();
  private final Stack<FeedItem> params = new Stack<>();
  private final Stack<FeedSource> sources = new Stack<>();

  public void pushFeed(FeedItem item) { feeds.push(item); }
  public void pushInfo(FeedItem item) { infos.push(item); }
  public void pushParams(FeedItem item) { params.push(item); }
  public void pushSource(FeedSource source) { sources.push(source); }
  public void popFeed() { feeds.pop(); }
  public void popInfo() { infos.pop(); }
  public void popParams() { params.pop(); }
  public void popSource() { sources.pop(); }

  /**
   * These getters give null, not an exception, when nothing has been pushed.
   */
  public FeedItem getFeed() { return feeds.isEmpty() ? null : feeds.peek(); }
  public FeedItem getInfo() { return infos.isEmpty() ? null : infos.peek(); }
  public FeedItem getParams() { return params.isEmpty() ? null : params.peek(); }

  /** Hands an item read to the current source. */
  public void addItem(FeedItem item) throws QueryException {
    // With no source pushed, the item is dropped.
    if (!sources.isEmpty())
      sources.peek().addItem(this, item);
  }
}
