/*
 * Describes one column as mutable public fields that callers change in place. The two shorter
 * constructors chain into the full one, leaving label, comments and projection null. Copy builds a
 * new instance with the same field values, so reassigning a field of the copy leaves the original
 * unchanged. ColumnComparator orders these objects by isKey and then by name.
 */
package BeldeNo;

/** A column as TableColumnLister lists it; the fields are changed in place. */
public class ColumnDef {
  /**
   * ColumnComparator compares this ignoring case, so it should not be null when sorting.
   */
  public String name;
  public String dataType;
  public String tableName;
  /**
   * Key columns sort before non-key ones in ColumnComparator.
   */
  public boolean isKey;
  public String internalDataType;
  public String references;
  public boolean isPseudoColumn;
  public boolean isDomainId;
  /**
   * Kept as text, not as a number.
   */
  public String size;
  public String label;
  public String comments;
  public String projection;
  public boolean isResourceId;
  public String displayValuePath;

  public ColumnDef(String name, String dataType, String tableName, boolean isKey, String internalDataType, String references,
      boolean isPseudoColumn, boolean isDomainId, String size, boolean isResourceId) {
    this(name, dataType, tableName, isKey, internalDataType, references, isPseudoColumn, isDomainId, size, null, null, null, isResourceId, null);
  }

  /**
   * Like the ten-argument form, but it also sets displayValuePath.
   */
  public ColumnDef(String name, String dataType, String tableName, boolean isKey, String internalDataType, String references,
      boolean isPseudoColumn, boolean isDomainId, String size, boolean isResourceId, String displayValuePath) {
    this(name, dataType, tableName, isKey, internalDataType, references, isPseudoColumn, isDomainId, size, null, null, null, isResourceId, displayValuePath);
  }

  public ColumnDef(String name, String dataType, String tableName, boolean isKey, String internalDataType, String references,
      boolean isPseudoColumn, boolean isDomainId, String size, String label, String comments, String projection,
      boolean isResourceId, String displayValuePath) {
    this.name = name;
    this.dataType = dataType;
    this.tableName = tableName;
    this.isKey = isKey;
    this.internalDataType = internalDataType;
    this.references = references;
    this.isPseudoColumn = isPseudoColumn;
    this.isDomainId = isDomainId;
    this.size = size;
    this.label = label;
    this.comments = comments;
    this.projection = projection;
    this.isResourceId = isResourceId;
    this.displayValuePath = displayValuePath;
  }

  /**
   * Passes every field to the full constructor, so a field added later must be added here too.
   */
  public ColumnDef copy() {
    return new ColumnDef(name, dataType, tableName, isKey, internalDataType, references, isPseudoColumn, isDomainId, size, label,
        comments, projection, isResourceId, displayValuePath);
  }
}
