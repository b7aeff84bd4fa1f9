/*
 * Connector for the Sybase format that opens a JDBC connection through the tunnel endpoint, names
 * the database in the URL path and wraps the connection in a SybaseSession.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.dialect.MsSqlDialect;

public class SybaseDialect extends AbstractSqlConnector {

   private SybaseDialect( SqlFormat dialect ) {
      super( dialect );
   }

   public static SybaseDialect sybase() {
      return new SybaseDialect( SqlFormat.SYBASE );
   }

   @Override
   public AbstractSqlBuilder createStatementBuilder() {
      // Statements use the same MsSqlDialect builder as SQL Server.
      return new MsSqlDialect( api );
   }

   @Override
   protected VeltaVioEditor openEditor() throws Exception {
      final Properties p = new Properties();
      p.put( "user", getSqlConnection().getUsername() );
      p.put( "password", getSqlConnection().getPassword().getPassword() );
      // Custom properties are added last and can replace the user and password.
      p.putAll( getSqlConnection().getCustomProperties() );

      final ConnectionSession info = openTunnel();
      try {
         final Connection connection =
               connect( "jdbc:sybase:Tds:" + info.getHost() + ":" + info.getPort() + "/" + getSqlConnection().resolveDatabase(), p );
         return new SybaseSession( getSqlConnection(), connection, this::createStatementBuilder, new InstantConverter() )
               .addCloseAction( info::close );
      } catch ( Exception e ) {
         // The tunnel is closed here on any failure before the session exists; after that, the
         // session's close action closes it.
         info.close();
         throw e;
      }
   }
}
