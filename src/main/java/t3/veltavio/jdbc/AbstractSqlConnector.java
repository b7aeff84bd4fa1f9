/*
 * Turns a stored SQL connection into an open editor session for one database format. Callers set
 * the connection with withConnection and, if they like, a reporter, then call open. open checks
 * the driver, gets an editor from the subclass's openEditor and wraps any failure in a
 * ConnectionException. Subclasses build their JDBC URL from openTunnel's host and port and call
 * connect, so progress reporting stays in this class.
 */
package t3.veltavio.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.AbstractSqlBuilder;
import app.utils.ExceptionMessages;
import app.utils.connman.ConnectionException;
import app.utils.connman.ErrorReporter;
import app.utils.connman.MessageLog;
import app.utils.ssh.PortForwarder;
import app.utils.ssh.SshSession;

public abstract class AbstractSqlConnector {
  /**
   * Must be set through withConnection before open, since host, port and tunnel setup read it
   * without a null check.
   */
  private SqlConnection sqlConnection;
  protected final SqlFormat api;
  /**
   * Never null, because withReporter swaps a null argument for a fresh MessageLog.
   */
  protected ErrorReporter reporter = new MessageLog();

  AbstractSqlConnector(SqlFormat format) {
    this.api = format;
  }

  public boolean isConfigured() {
    // True only when a connection is set and it asks for an SSH tunnel; openTunnel forwards a port
    // only in that case.
    return getSqlConnection() != null && getSqlConnection().isSshTunnelEnabled();
  }

  public SqlConnection getSqlConnection() {
    return sqlConnection;
  }

  public AbstractSqlConnector withConnection(SqlConnection connection) {
    this.sqlConnection = connection;
    return this;
  }

  public abstract AbstractSqlBuilder createStatementBuilder();

  protected abstract VeltaVioEditor openEditor() throws Exception;

  private void ensureDriver() throws IOException {
    if (!getSqlFormat().checkDriverAvailable()) {
      throw new IOException(
          String.format(
              "Unable to load JDBC driver for %s",
              getSqlFormat().getDisplayName()));
    }
  }

  protected final Connection connect(String url, Properties info) throws SQLException {
    Logger.info("Connecting to JDBC url: {0}", url);
    // Reports the first role's host and port from the stored connection, not the values inside
    // url.
    reporter.reportAndShow(String.format("Connecting to %s:%s", getHost(), getPort()));
    return DriverManager.getConnection(url, info);
  }

  public final VeltaVioEditor open() throws ConnectionException {
    try {
      reporter.showMessage("Loading " + getSqlFormat().getDisplayName() + " driver");
      ensureDriver();
      VeltaVioEditor editor = openEditor();
      // A null editor is turned into an exception here, so the catch below reports it as a failed
      // connection instead of returning null.
      if (editor == null) throw new NullPointerException("JDBC connection");
      reporter.completeStep();
      reporter.showAndFinish("Connected");
      return editor;
    } catch (Exception e) {
      // Every failure, including a missing driver, leaves as a ConnectionException whose message
      // comes from describeFailure and which the reporter logs before it is thrown.
      ConnectionException ex = new ConnectionException(describeFailure(e), e);
      reporter.logError(ex);
      throw ex;
    }
  }

  private String describeFailure(Throwable throwable) {
    StringBuilder builder = new StringBuilder(ExceptionMessages.describe(throwable));
    // The cause chain is appended only for wrapped errors; a bare IOException from ensureDriver
    // yields just its description.
    if (throwable.getCause() != null) {
      builder.append("\n\nStacktrace:");
      builder.append(ExceptionMessages.getCauseChain(throwable));
    }
    return builder.toString();
  }

  public SqlFormat getSqlFormat() {
    return api;
  }

  @Override
  public String toString() {
    return api.getDisplayName();
  }

  public AbstractSqlConnector withReporter(ErrorReporter reporter) {
    this.reporter = reporter != null ? reporter : new MessageLog();
    return this;
  }

  protected final ConnectionSession openTunnel() throws Exception {
    String host = getHost();
    int port = getPort();
    SqlConnection con = getSqlConnection();
    PortForwarder tunnel = null;
    // Without a tunnel, the endpoint gets a null forwarder along with the configured host and
    // port.
    if (isConfigured()) {
      reporter.reportAndShow("Setting up SSH tunnel to " + con.formatLabel(true));
      SshSession session = SshSession.getOrOpenSession(con);
      tunnel = session.openForwarder(host, port);
    }
    return new TunnelEndpoint(this, tunnel, host, port, con);
  }

  private int getPort() {
    return getSqlConnection().getFirstRole().getPort();
  }

  private String getHost() {
    return getSqlConnection().getFirstRole().getHost();
  }

  private String resolveDatabase() {
    return getSqlConnection().resolveDatabase();
  }

}
