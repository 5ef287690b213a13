/*
 * The driver's short example: it connects to the database server by the thin URL, creates a
 * table, inserts two rows with parameters, queries them and prints them. The URL may be given as
 * the first argument.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class DriverExample
{
  public static void main(String[] args) throws Exception
  {
    Class.forName("oracle.lite.poljdbc.POLJDBCDriver");
    String url = args.length > 0 ? args[0] : "jdbc:polite4@:100:polite";
    try (Connection conn = DriverManager.getConnection(url, "system", "manager"))
    {
      Statement st = conn.createStatement();
      st.executeUpdate("drop table if exists example");
      st.executeUpdate("create table example(id int, name varchar(20))");
      PreparedStatement insert = conn.prepareStatement("insert into example values(?, ?)");
      String[] names = {"first", "second"};
      for (int i = 0; i < names.length; i++)
      {
        insert.setInt(1, i + 1);
        insert.setString(2, names[i]);
        insert.executeUpdate();
      }
      ResultSet rs = st.executeQuery("select id, name from example order by id");
      while (rs.next())
        System.out.println(rs.getInt(1) + " " + rs.getString("name"));
    }
  }
}
