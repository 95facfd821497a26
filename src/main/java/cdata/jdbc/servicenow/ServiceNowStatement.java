/*
 * Supplies a JDBC Statement built by passing the connection and its settings to the JdbcStatement
 * base.
 */
package cdata.jdbc.servicenow;

import BeldeNo.JdbcStatement;
import BeldeNo.JdbcConnection;

import java.sql.SQLException;
import java.sql.Statement;

public class ServiceNowStatement extends JdbcStatement implements Statement {
  public ServiceNowStatement(JdbcConnection conn, int resultType, int concurType, int holdability) throws SQLException {
    // A fixed 2 precedes the caller's three settings, which pass on unchanged.
    super(conn, 2, resultType, concurType, holdability);
  }
}
