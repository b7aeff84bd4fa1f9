/*
 * Opens DB2 connections, optionally through an SSH tunnel, and wraps them in a PostgresSession
 * that closes the tunnel when the session closes.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;

/**
 * Creates connections to IBM DB2 databases.
 */
public class Db2Dialect extends AbstractSqlConnector {

  private Db2Dialect(SqlFormat format) {
    super(format);
  }

  public static Db2Dialect db2() {
    return new Db2Dialect(SqlFormat.DB2);
  }

  @Override
  public AbstractSqlBuilder createStatementBuilder() {
    return new t3.veltavio.dialect.Db2Dialect(getSqlFormat());
  }

  @Override
  protected VeltaVioEditor openEditor() throws Exception {
    Properties props = new Properties();
    props.put("user", getSqlConnection().getUsername());
    props.put("password", getSqlConnection().getPassword().getPassword());
    props.putAll(getSqlConnection().getCustomProperties());
    // These two are put after the custom properties, so they override any custom value under the
    // same key.
    props.put("progressiveStreaming", "2");
    props.put("fullyMaterializeLobData", "true");
    ConnectionSession tunnel = openTunnel();
    String database = getSqlConnection().resolveDatabase();
    try {
      // The host and port come from the tunnel endpoint, not straight from the stored connection.
      String jdbcUrl = "jdbc:db2://" + tunnel.getHost() + ":" + tunnel.getPort() + "/" + database;
      Connection connection = connect(jdbcUrl, props);
      return new PostgresSession(
              getSqlConnection(), connection, this::createStatementBuilder, new DateTimeConverter())
          .addCloseAction(tunnel::close);
    } catch (Exception e) {
      // Closes the tunnel if the connection or session can't be made, then rethrows so open
      // reports the failure.
      tunnel.close();
      throw e;
    }
  }
}
