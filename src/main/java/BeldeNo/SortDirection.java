/*
 * Sort order of an ORDER BY item: ascending or descending.
 */
package BeldeNo;

public enum SortDirection {
  Asc, Desc
}
