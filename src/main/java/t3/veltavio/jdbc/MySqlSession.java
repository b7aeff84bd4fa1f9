/*
 * MySQL session that switches databases with a USE statement and lists catalog names, not schema
 * names, as its objects.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.veltavio.SqlException;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.AbstractSqlBuilder;

class MySqlSession extends VeltaVioEditor {

   MySqlSession( SqlConnection info,
                 Connection connection,
                 Supplier<AbstractSqlBuilder> stmBuilder,
                 ValueConverter valueConverter ) {
      super( info, connection, stmBuilder, valueConverter );
   }

   @Override
   public void setSchema( String newschema ) throws SqlException {

      final AbstractSqlBuilder stm = createStatementBuilder();
      // A fresh statement builder quotes the name, and the SQL is handed over as a supplier.
      executeStatement( () -> "USE " + stm.quote( newschema ) + ";" );
   }

   @Override
   public List<String> getObjects() {
      // Catalog names keep the order in which getCatalogs returns them.
      return getCatalogs().stream()
            .map( DatabaseEntry::getName )
            .collect( Collectors.toList() );
   }
}
