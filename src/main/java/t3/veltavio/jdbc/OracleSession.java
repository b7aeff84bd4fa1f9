/*
 * Oracle session that switches the current schema with ALTER SESSION, then sets the session's
 * numeric separators, and lists schema names as its objects.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlException;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.AbstractSqlBuilder;

class OracleSession extends VeltaVioEditor {

   final OracleConnectionFactory factory;

   OracleSession( OracleConnectionFactory factory,
                  SqlConnection info,
                  Connection connection,
                  Supplier<AbstractSqlBuilder> stmBuilder,
                  ValueConverter valueConverter ) {
      this.factory = factory;
      super( info, connection, stmBuilder, valueConverter );
   }

   @Override
   public void setSchema( String newschema ) throws SqlException {
      final AbstractSqlBuilder stm = createStatementBuilder();
      // A failure here propagates, and the separator step below does not run.
      executeStatement( () -> "ALTER SESSION SET CURRENT_SCHEMA = " + stm.quote( newschema ) );

      try {
         // The value '.,' makes the decimal mark a dot and the group separator a comma. A failure
         // is only logged, so setSchema still returns normally after a successful schema switch.
         executeStatement( () -> "ALTER SESSION SET NLS_NUMERIC_CHARACTERS = '.,'" );
      } catch ( SqlException e ) {
         Logger.warn( e, "Could not set Oracle's NLS_NUMERIC_CHARACTERS" );
      }
   }

   @Override
   public List<String> getObjects() {
      return getSchemas().stream()
            .map( SchemaEntry::getName )
            .collect( Collectors.toList() );
   }
}
