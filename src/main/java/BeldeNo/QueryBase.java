/*
 * Holds a query's kind, size, count and strict flag; init sets all but kind.
 */
package BeldeNo;

public class QueryBase {
  protected int kind;
  protected int size;
  protected int count;
  protected boolean strict;

  protected void init(int size, int count, boolean strict) {
    this.size = size;
    this.count = count;
    this.strict = strict;
  }
}
