/*
 * Endpoint for the JDBC connection: the configured host and port when no SSH forwarder is present,
 * or else the forwarder's local address.
 */
package t3.veltavio.jdbc;

class TunnelEndpoint implements ConnectionSession {
   final app.utils.ssh.PortForwarder tunnel;
   final String host;
   final int port;
   final t3.veltavio.connection.SqlConnection config;
   final AbstractSqlConnector dialect;

   TunnelEndpoint( AbstractSqlConnector dialect,
                   app.utils.ssh.PortForwarder tunnel,
                   String host,
                   int port,
                   t3.veltavio.connection.SqlConnection config ) {
      this.dialect = dialect;
      this.tunnel = tunnel;
      this.host = host;
      this.port = port;
      this.config = config;
   }

   @Override
   public String getHost() {
      return tunnel == null ? host : tunnel.getLocalHost();
   }

   @Override
   public int getPort() {
      return tunnel == null ? port : tunnel.getLocalPort();
   }

   @Override
   public void close() throws Exception {
      // The SSH session for the configuration is closed even when there is no tunnel; if
      // tunnel.close throws, that step is skipped.
      if ( tunnel != null ) {
         tunnel.close();
      }
      app.utils.ssh.SshSession.closeSessionFor( config );
   }
}
