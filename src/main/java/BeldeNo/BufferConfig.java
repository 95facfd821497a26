/*
 * Holds a size set through setSize, with no range check.
 */
package BeldeNo;

public class BufferConfig {
  protected int size;

  public void setSize(int size) {
    this.size = size;
  }
}
