package BeldeNo;

import java.util.Comparator;

/** Key columns first, then by name ignoring case. */
public class ColumnComparator implements Comparator<ColumnDef> {
  @Override
  public int compare(ColumnDef a, ColumnDef b) {
    // Keys sort before non-keys; within each group names sort ignoring case, so "b" comes before
    // "C".
    return a.isKey != b.isKey ? (a.isKey ? -1 : 1) : a.name.compareToIgnoreCase(b.name);
  }
}
