/*
 * Opens PostgreSQL connections for the two Postgres formats, optionally through an SSH tunnel,
 * returning a NameListingSession that reads dates with AstNode and closes the tunnel along with
 * itself.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.dialect.PostgresDialect;

public class DialectContext extends AbstractSqlConnector {
  private DialectContext(SqlFormat format) {
    super(format);
  }

  public static DialectContext postgres() {
    return new DialectContext(SqlFormat.POSTGRE);
  }

  public static DialectContext postgres92() {
    return new DialectContext(SqlFormat.POSTGRE_9_2);
  }

  @Override
  public AbstractSqlBuilder createStatementBuilder() {
    return new PostgresDialect(getSqlFormat());
  }

  @Override
  protected VeltaVioEditor openEditor() throws Exception {
    Properties props = new Properties();
    props.put("user", getSqlConnection().getUsername());
    props.put("password", getSqlConnection().getPassword().getPassword());
    // Put before the custom properties, so a custom database entry replaces it in props; the URL
    // path still uses the resolved name.
    props.put("database", getSqlConnection().resolveDatabase());
    props.putAll(getSqlConnection().getCustomProperties());
    ConnectionSession tunnel = openTunnel();
    try {
      String jdbcUrl =
          "jdbc:postgresql://"
              + tunnel.getHost()
              + ":"
              + tunnel.getPort()
              + "/"
              + getSqlConnection().resolveDatabase();
      Connection connection = connect(jdbcUrl, props);
      return new NameListingSession(
              this, getSqlConnection(), connection, this::createStatementBuilder, new AstNode())
          .addCloseAction(tunnel::close);
    } catch (Exception e) {
      // Closes the tunnel when connecting or building the session fails, then rethrows so open
      // wraps the error.
      tunnel.close();
      throw e;
    }
  }
}
