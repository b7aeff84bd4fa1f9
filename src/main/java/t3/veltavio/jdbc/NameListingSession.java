/*
 * Session variant that keeps a DialectContext reference and lists the connection's schema names as
 * its objects, in the order getSchemas returns them.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.AbstractSqlBuilder;

class NameListingSession extends VeltaVioEditor {

   final DialectContext factory;

   NameListingSession( DialectContext factory,
                        SqlConnection info,
                        Connection connection,
                        Supplier<AbstractSqlBuilder> statementBuilder,
                        ValueConverter converter ) {
      this.factory = factory;
      super( info, connection, statementBuilder, converter );
   }

   @Override
   public List<String> getObjects() {
      // Unlike MySqlSession, schemas rather than catalogs supply the names.
      return getSchemas().stream()
            .map( SchemaEntry::getName )
            .collect( Collectors.toList() );
   }
}
