/*
 * Connector for SQL Server formats that opens a JDBC connection through the tunnel endpoint and
 * wraps it with an InstantConverter. Unlike the MySQL connector, it passes the database as a
 * databaseName property rather than in the URL path, and no schema switch follows.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.Properties;

import app.veltavio.SqlFormat;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.dialect.MsSqlDialect;

/**
 * Creates connection for Microsoft SQL Server databases.
 */
public class SqlServerDialect extends AbstractSqlConnector {

   private SqlServerDialect( SqlFormat format ) {
      super( format );
   }

   public static SqlServerDialect sqlServer() {
      return new SqlServerDialect( SqlFormat.MSSQL );
   }

   public static SqlServerDialect sqlServer2016() {
      return new SqlServerDialect( SqlFormat.MSSQL_2016 );
   }

   @Override
   public AbstractSqlBuilder createStatementBuilder() {
      // The Sybase connector builds the same MsSqlDialect.
      return new MsSqlDialect( api );
   }

   @Override
   protected VeltaVioEditor openEditor() throws Exception {
      final Properties connectionProperties = new Properties();
      connectionProperties.put( "user", getSqlConnection().getUsername() );
      connectionProperties.put( "password", getSqlConnection().getPassword().getPassword() );
      connectionProperties.put( "databaseName", getSqlConnection().resolveDatabase() );
      // Custom properties override the three entries above.
      connectionProperties.putAll( getSqlConnection().getCustomProperties() );

      if ( getSqlConnection().isTrustServerCertificate() ) {
         // This is set after the custom properties, so when the flag is on it replaces any custom
         // value for the same key.
         connectionProperties.put( "trustServerCertificate", "true" );
      }

      final ConnectionSession info = openTunnel();
      try {
         final Connection connection = connect( "jdbc:sqlserver://" + info.getHost() + ":" + info.getPort(),
               connectionProperties );
         // The tunnel's close is registered only after the session exists; before that, the catch
         // below closes the tunnel and rethrows.
         return new DataViewPanel( getSqlConnection(), connection, this::createStatementBuilder, new InstantConverter() )
               .addCloseAction( info::close );
      } catch ( Exception e ) {
         info.close();
         throw e;
      }
   }
}
