package BeldeNo;

/** Resolves the sides of a comparison against a table schema. */
public class QueryHelper {

  /**
   * Resolves a comparison of a schema column (left) with a value (right). The column is sent by
   * its nameProperty, else its name. False for any other shape, or a column not in the schema.
   */
  public static boolean resolveOperands(Comparison comparison, Operand left, Operand right, TableSchema schema,
      ComparisonOperator op, String nameProperty) throws QueryException {
    // Shape and column are checked before anything is set, so a false return leaves left and right
    // untouched.
    if (!(comparison.getLeft() instanceof ColumnRef) || !(comparison.getRight() instanceof Literal)
        || schema.getColumn(((ColumnRef) comparison.getLeft()).getName()) == null)
      return false;
    resolveColumn((ColumnRef) comparison.getLeft(), left, schema, nameProperty);
    resolveLiteral((Literal) comparison.getRight(), right);
    return true;
  }

  /** Sets the column side; with no nameProperty the column is sent by its name. */
  public static void resolveColumn(ColumnRef ref, Operand target, TableSchema schema, String nameProperty) throws QueryException {
    Column column = schema.getColumn(ref.getName());
    // resolveOperands checks this first; only direct callers reach this code 500.
    if (column == null)
      throw new QueryException("500", "Column '" + ref.getName() + "' is not recognized!");
    // A column that lacks the named property is sent by its name.
    target.setColumn(column, nameProperty == null ? column.getName() : StringUtil.coalesce(column.getProperty(nameProperty), column.getName()));
  }

  public static void resolveLiteral(Literal literal, Operand target) {
    target.setValue(literal.getValue());
  }
}
