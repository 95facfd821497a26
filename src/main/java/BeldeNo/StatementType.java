/*
 * The kind of a parsed SQL statement, as SqlStatement reports it.
 */
package BeldeNo;

public enum StatementType {
  SELECT, INSERT, UPDATE, DELETE
}
