package BeldeNo;

public class TableRef {
  private final String name;
  private final String alias;

  public TableRef(String name, String alias) {
    this.name = name;
    this.alias = alias;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }
}
