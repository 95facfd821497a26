// Runs one SQL statement through the ServiceNow JDBC driver and prints the result.
// java -cp "target/classes:target/lib/*" examples/Query.java "<connection string>" "<sql>"
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class Query {
  public static void main(String[] args) {
    // The first argument is appended to "jdbc:servicenow:" to form the URL. Try-with-resources
    // closes the statement and then the connection, on error as well as on success.
    try (Connection connection = DriverManager.getConnection("jdbc:servicenow:" + args[0]);
        Statement statement = connection.createStatement()) {
      // execute returns false when the statement gives an update count instead of a result set;
      // that count is printed and nothing else is.
      if (!statement.execute(args[1])) {
        System.out.println(statement.getUpdateCount());
        return;
      }
      ResultSet rows = statement.getResultSet();
      ResultSetMetaData meta = rows.getMetaData();
      StringBuilder header = new StringBuilder();
      // Columns are 1-based, and a tab goes before each label except the first.
      for (int i = 1; i <= meta.getColumnCount(); i++)
        header.append(i > 1 ? "\t" : "").append(meta.getColumnLabel(i));
      System.out.println(header);
      while (rows.next()) {
        StringBuilder line = new StringBuilder();
        for (int i = 1; i <= meta.getColumnCount(); i++)
          line.append(i > 1 ? "\t" : "").append(rows.getString(i));
        System.out.println(line);
      }
    } catch (SQLException e) {
      // Any SQLException prints only its message and ends the process with status 1.
      System.out.println("Error: " + e.getMessage());
      System.exit(1);
    }
  }
}
