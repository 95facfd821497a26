package BeldeNo;

/** Reads the feed that its settings name. */
public class DataStore extends UrlFeedReader {
  public DataStore(Settings settings) {
    // Only the url property is read; the settings are not kept.
    super(settings.getProperty("url"));
  }
}
