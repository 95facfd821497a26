package BeldeNo;

/** How a value is written into a JSON body. */
public class AggregateType {
  /**
   * Plain int codes 0 to 3, so any int type-checks here.
   */
  public static final int DEFAULT_AGGREGATE = 0;
  public static final int NUMBER = 1;
  public static final int BOOLEAN = 2;
  /** Raw JSON, as an array. */
  public static final int AGGREGATE = 3;
}
