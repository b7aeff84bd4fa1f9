/*
 * Connector for MySQL formats that opens a MariaDB-driver JDBC connection through the tunnel
 * endpoint and wraps it in a MySqlSession. When a database name is configured, it then switches to
 * that database. The tunnel is opened before connecting. It is closed on any failure, or else
 * registered as the session's close action once the session is ready.
 */
package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;

/**
 * Creates connection for MySQL databases.
 */
public class MySqlDialect extends AbstractSqlConnector {

   private MySqlDialect( SqlFormat format ) {
      super( format );
   }

   public static MySqlDialect mysql() {
      return new MySqlDialect( SqlFormat.MYSQL );
   }

   public static MySqlDialect mysql57() {
      return new MySqlDialect( SqlFormat.MYSQL_5_7 );
   }

   @Override
   public AbstractSqlBuilder createStatementBuilder() {
      // Fully qualified because this class shares its simple name with the statement builder in
      // the dialect package.
      return new t3.veltavio.dialect.MySqlDialect( getSqlFormat() );
   }

   @Override
   protected VeltaVioEditor openEditor() throws Exception {
      final Properties p = new Properties();
      p.put( "user", getSqlConnection().getUsername() );
      p.put( "password", getSqlConnection().getPassword().getPassword() );
      p.put( "useLegacyDatetimeCode", false );
      p.put( "serverTimezone", "UTC" );
      // Custom properties are applied last, so they override the user, password and date-time
      // defaults above.
      p.putAll( getSqlConnection().getCustomProperties() );

      final ConnectionSession info = openTunnel();
      final String db = getSqlConnection().resolveDatabase();
      try {
         final Connection connection = connect( "jdbc:mariadb://" + info.getHost() + ":" + info.getPort() + "/" + db, p );

         final VeltaVioEditor session = new MySqlSession( getSqlConnection(), connection, this::createStatementBuilder, new LegacyDateTimeConverter() );

         // A null or empty name skips the switch and leaves the connection as the URL opened it.
         if ( !Strings.isNullOrEmpty( db ) ) {
            Logger.info( String.format( "Switch to database: %s", db ) );
            try {
               session.setSchema( db );
            } catch ( Exception e ) {
               // The connection is closed here because the outer handler only closes the tunnel; a
               // failure while closing is attached to the original error as suppressed.
               try {
                  connection.close();
               } catch ( Exception closeError ) {
                  e.addSuppressed( closeError );
               }
               throw e;
            }
         }

         // The tunnel's close moves to the session only on success, so the catch below never
         // closes it a second time.
         return session
               .addCloseAction( info::close );
      } catch ( Exception e ) {
         info.close();
         throw e;
      }
   }
}
