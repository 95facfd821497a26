/*
 * Implements java.sql.Connection on top of the base Connection, which gets the properties. Its one
 * field is the closed flag: close sets it, createStatement refuses new statements once it is set,
 * and isClosed and isValid report it. Auto-commit is fixed on and the isolation level is none, so
 * no transaction call can succeed. The other methods either accept and ignore their input or throw
 * unsupported().
 */
package BeldeNo;

import cdata.jdbc.servicenow.ServiceNowStatement;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/** The JDBC connection: statements run through the driver's scripts; there are no transactions. */
public class JdbcConnection extends Connection implements java.sql.Connection {
  /**
   * Starts false and only close sets it; nothing here resets it, so a closed connection stays
   * closed.
   */
  private boolean closed;

  public JdbcConnection(Properties properties) {
    super(properties);
  }

  /**
   * JdbcStatement uses it too; each call builds a new exception, so the stack trace points at the
   * method that called it.
   */
  static SQLFeatureNotSupportedException unsupported() {
    return new SQLFeatureNotSupportedException("This is not supported by the driver.");
  }

  @Override
  public Statement createStatement() throws SQLException {
    // The forward-only, read-only defaults pass through the three-argument overload, which holds
    // the closed check.
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    // Holdability defaults to HOLD_CURSORS_OVER_COMMIT, though getHoldability on the connection
    // throws.
    return createStatement(resultSetType, resultSetConcurrency, ResultSet.HOLD_CURSORS_OVER_COMMIT);
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // Of this class's methods, only statement creation is blocked by close; the getters and
    // setters keep answering.
    if (closed)
      throw new SQLException("The connection is closed.");
    // Each call builds a new statement bound to this connection and the three cursor settings as
    // given.
    return new ServiceNowStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  @Override
  public void close() {
    // Only sets the flag; statements made earlier are not touched here.
    closed = true;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public boolean isValid(int timeout) {
    // The timeout is not used and no request is sent: valid means only that close has not been
    // called.
    return !closed;
  }

  @Override
  public boolean getAutoCommit() {
    // Always true, because setAutoCommit accepts only true.
    return true;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // Turning auto-commit off is refused, as commit and rollback are; passing true does nothing.
    if (!autoCommit)
      throw unsupported();
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  /**
   * The flag is dropped, so isReadOnly stays false whatever is passed.
   */
  @Override
  public void setReadOnly(boolean readOnly) {
  }

  @Override
  public int getTransactionIsolation() {
    // Reports no transactions, consistent with setTransactionIsolation throwing.
    return TRANSACTION_NONE;
  }

  @Override
  public SQLWarning getWarnings() {
    // No warnings are collected, so this is null and clearWarnings has nothing to clear.
    return null;
  }

  @Override
  public void clearWarnings() {
  }

  /**
   * Catalog and schema changes are accepted and ignored rather than refused.
   */
  @Override
  public void setCatalog(String catalog) {
  }

  @Override
  public void setSchema(String schema) {
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Unwraps only to a type this object already is, such as java.sql.Connection or the base
    // Connection; any other type throws unsupported().
    if (iface.isInstance(this))
      return iface.cast(this);
    throw unsupported();
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }

  /**
   * From here on each method refuses its feature with unsupported(): prepared and callable
   * statements, native SQL, commit, rollback, metadata, isolation, type maps, holdability,
   * savepoints, LOBs, arrays, structs, abort, timeouts and reading client info.
   */
  @Override public PreparedStatement prepareStatement(String sql) throws SQLException { throw unsupported(); }
  @Override public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
  @Override public String nativeSQL(String sql) throws SQLException { throw unsupported(); }
  @Override public void commit() throws SQLException { throw unsupported(); }
  @Override public void rollback() throws SQLException { throw unsupported(); }
  @Override public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
  @Override public void setTransactionIsolation(int level) throws SQLException { throw unsupported(); }
  @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
  @Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
  @Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
  @Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
  @Override public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
  @Override public int getHoldability() throws SQLException { throw unsupported(); }
  @Override public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
  @Override public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
  @Override public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
  @Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
  @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
  @Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
  @Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported(); }
  @Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
  @Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
  @Override public Clob createClob() throws SQLException { throw unsupported(); }
  @Override public Blob createBlob() throws SQLException { throw unsupported(); }
  @Override public NClob createNClob() throws SQLException { throw unsupported(); }
  @Override public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
  /**
   * The setClientInfo methods declare SQLClientInfoException, so they throw that type in place of
   * the feature error.
   */
  @Override public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  @Override public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
  @Override public String getClientInfo(String name) throws SQLException { throw unsupported(); }
  @Override public Properties getClientInfo() throws SQLException { throw unsupported(); }
  @Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
  @Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
  @Override public void abort(Executor executor) throws SQLException { throw unsupported(); }
  @Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
  @Override public int getNetworkTimeout() throws SQLException { throw unsupported(); }
}
