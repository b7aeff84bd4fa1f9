/*
 * Editor session for databases that switch schema with a USE statement and list their catalogs as
 * the browsable objects.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import app.veltavio.SqlException;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.dialect.AbstractSqlBuilder;

class DataViewPanel extends VeltaVioEditor {
  DataViewPanel(
      SqlConnection connection,
      Connection jdbcConnection,
      Supplier<AbstractSqlBuilder> builder,
      ValueConverter valueConverter) {
    super(connection, jdbcConnection, builder, valueConverter);
  }

  @Override
  public void setSchema(String schema) throws SqlException {
    AbstractSqlBuilder stBuilder = createStatementBuilder();
    // The schema name is quoted by the session's statement builder before it goes into the USE
    // statement.
    executeStatement(() -> "USE " + stBuilder.quote(schema) + ";");
  }

  @Override
  public List<String> getObjects() {
    // Returns catalog names in getCatalogs order.
    return getCatalogs().stream().map(DatabaseEntry::getName).collect(Collectors.toList());
  }
}
