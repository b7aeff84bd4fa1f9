/*
 * PostgreSQL session that lists schema names and changes schema with SET SCHEMA.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.veltavio.SqlException;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.AbstractSqlBuilder;

class PostgresSession extends VeltaVioEditor {

   PostgresSession( SqlConnection info,
                    Connection connection,
                    Supplier<AbstractSqlBuilder> stmBuilder,
                    ValueConverter valueConverter ) {
      super( info, connection, stmBuilder, valueConverter );
   }

   @Override
   public void setSchema( String newschema ) throws SqlException {

      final AbstractSqlBuilder stm = createStatementBuilder();
      // SET SCHEMA is PostgreSQL's shorthand for setting search_path, so unqualified names then
      // resolve against this schema.
      executeStatement( () -> "SET SCHEMA " + stm.quote( newschema ) + ";" );
   }

   @Override
   public List<String> getObjects() {
      return getSchemas().stream()
            .map( SchemaEntry::getName )
            .collect( Collectors.toList() );
   }
}
