/*
 * Registers itself with DriverManager when the class loads and turns URLs that start with the
 * prefix into JdbcConnection objects. connect checks the prefix and parses the rest as Name=Value
 * pairs into a fresh Properties. It then lays the caller's Properties over them, so when a key is
 * given in both places the Properties value wins. Any parse failure reaches the caller as an
 * SQLException that wraps the cause.
 */
package cdata.jdbc.servicenow;

import BeldeNo.ConnectionStringElement;
import BeldeNo.ConnectionStringParser;
import BeldeNo.JdbcConnection;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of URLs "jdbc:servicenow:Name=Value;...": the connection string and the
 * Properties given make the connection's properties.
 */
public class ServiceNowDriver implements Driver {
  /**
   * This prefix is matched without regard to case, and its length is also the offset where
   * connection-string parsing begins.
   */
  private static final String PREFIX = "jdbc:servicenow:";

  static {
    try {
      // Because registration happens in a static block, loading the class is enough for
      // DriverManager.getConnection to find the driver, and a failure here aborts class
      // initialization.
      DriverManager.registerDriver(new ServiceNowDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null rather than throwing lets DriverManager go on and try its other registered
    // drivers.
    if (!acceptsURL(url))
      return null;
    Properties properties = new Properties();
    try {
      ConnectionStringParser parser = new ConnectionStringParser(url.substring(PREFIX.length()));
      for (ConnectionStringElement e = parser.parseNext(); e != null; e = parser.parseNext()) {
        // Elements that lack a key or a value set nothing, so a key-only element adds no property.
        if (e.key != null && e.value != null)
          properties.setProperty(e.key, e.value);
      }
    } catch (Exception e) {
      throw new SQLException(e.getMessage(), e);
    }
    // putAll runs after parsing, so for the same key the info entry replaces the URL entry.
    if (info != null)
      properties.putAll(info);
    return new JdbcConnection(properties);
  }

  @Override
  public boolean acceptsURL(String url) {
    // Passing true to regionMatches ignores case, so "JDBC:ServiceNow:..." is accepted as well.
    return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
