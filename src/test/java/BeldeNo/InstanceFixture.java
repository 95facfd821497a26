/*
 * Gives subclasses one running instance per test class and a quick way to run SQL as text lines.
 * The static field is set before a subclass's tests and cleared by stopping the instance after
 * them. url points the driver at that instance's port. run opens a new connection and statement
 * for every call, so no connection state carries over between calls.
 */
package BeldeNo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import stubs.ServiceNowInstance;

/** Starts the ServiceNow stand-in for a test class and runs SQL through DriverManager. */
abstract class InstanceFixture {
  static ServiceNowInstance instance;

  @BeforeAll
  static void startInstance() throws Exception {
    // Port 0 is passed, and the port actually used is always read back through getPort.
    instance = ServiceNowInstance.start(0, "stubs/instance.json");
  }

  @AfterAll
  static void stopInstance() {
    instance.stop();
  }

  static String url(String properties) {
    return "jdbc:servicenow:Url=http://127.0.0.1:" + instance.getPort() + ";" + properties;
  }

  /** The rows of a SELECT as "a|b|c" lines, the column labels first; the update count for other statements. */
  static List<String> run(String properties, String sql) throws SQLException {
    List<String> lines = new ArrayList<>();
    try (Connection connection = DriverManager.getConnection(url(properties)); Statement statement = connection.createStatement()) {
      // execute returns false for a statement without a result set, and its update count then
      // becomes the only line.
      if (!statement.execute(sql))
        return List.of(String.valueOf(statement.getUpdateCount()));
      ResultSet rows = statement.getResultSet();
      int n = rows.getMetaData().getColumnCount();
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i <= n; i++)
        sb.append(i > 1 ? "|" : "").append(rows.getMetaData().getColumnLabel(i));
      lines.add(sb.toString());
      while (rows.next()) {
        sb.setLength(0);
        for (int i = 1; i <= n; i++)
          sb.append(i > 1 ? "|" : "").append(rows.getString(i));
        lines.add(sb.toString());
      }
    }
    return lines;
  }

  /**
   * The trailing semicolon lets a test append more pairs, such as "IncludeDatabaseViews=true".
   */
  static final String ADMIN = "User=admin;Password=admin;";
}
