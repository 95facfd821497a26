package BeldeNo;

public class TextCollector implements ResultFilter {
  private StringBuffer buffer = new StringBuffer();
  private byte[] data;
  private String nameFilter;
  private String typeFilter;
  private String pathFilter;
  private String contentFilter;
  private String name;
  private String type;
  private String path;

  /**
   * A collector that flags the parts with the given name, type, path and content; an empty filter
   * matches anything.
   */
  public TextCollector(String nameFilter, String typeFilter, String pathFilter, String contentFilter) {
    this.nameFilter = nameFilter;
    this.typeFilter = typeFilter;
    this.pathFilter = pathFilter;
    this.contentFilter = contentFilter;
  }

  /**
   * The lines collected since the last reset.
   */
  public String getText() {
    return this.buffer.toString();
  }

  /**
   * Clear the buffer.
   */
  public void reset() {
    this.buffer = new StringBuffer();
  }

  @Override
  public void match(byte[] data, String path, String name, String type, boolean[] continuation) {
    this.data = data;
    this.path = path;
    this.name = name;
    this.type = type;
    if (!continuation[0]) {
      // All filters must be non-null, and an empty filter matches anything. When every filter is
      // empty, nothing is ever flagged.
      if (this.nameFilter.length() != 0 || this.typeFilter.length() != 0 || this.pathFilter.length() != 0 || this.contentFilter.length() != 0) {
        if (this.pathFilter.length() == 0 || this.pathFilter.equals(path)) {
          if (this.nameFilter.length() == 0 || this.nameFilter.equals(name)) {
            if (this.typeFilter.length() == 0 || this.typeFilter.equals(type)) {
              if (this.contentFilter.length() != 0) {
                try {
                  ContentParser parser = new ContentParser(data);
                  if (!this.contentFilter.equals(parser.getText())) {
                    return;
                  }
                } catch (EngineException e) {
                  // a content that cannot be parsed still counts as a match
                }
              }

              continuation[0] = true;
            }
          }
        }
      }
    }
  }

  @Override
  public void appendLine(String line) {
    // Lines are always ended with CRLF.
    this.buffer.append(line + "\r\n");
  }
}
