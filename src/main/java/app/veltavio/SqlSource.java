package app.veltavio;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Identifies the schema, table and column a SQL value comes from.
 *
 */
public final class SqlSource implements Serializable {
  /**
   * Immutable, so equals and hashCode stay stable once the instance is built.
   */
  private final String schema;
  private final String table;
  private final String column;

  /**
   * Creates an instance with the specified properties.
   * @param schema Name of the SQL schema, can be null.
   * @param table Name of the SQL table, can be null.
   * @param column Name of the SQL column, cannot be null.
   * @throws NullPointerException If column is null.
   */
  public SqlSource(String schema, String table, String column) {
    Preconditions.checkNotNull(column);
    this.schema = schema;
    this.table = table;
    this.column = column;
  }

  /**
   * Blank parts become null. A blank column then fails the not-null check, so trimming " " throws
   * NullPointerException.
   */
  public SqlSource trimmed() {
    return new SqlSource(StringUtils.trimToNull(schema), StringUtils.trimToNull(table), StringUtils.trimToNull(column));
  }

  public String getSchema() { return schema; }

  public String getTable() { return table; }

  public String getColumn() { return column; }

  /**
   * Returns the joined schema and table name followed by "." and the column.
   */
  public String getQualifiedName() {
    return SqlFieldTypes.joinQualifiedName(getSchema(), getTable())+"."+getColumn();
  }

  @Override
  public boolean equals(Object obj) {
    // Two sources are equal only when schema, table and column all match, nulls included.
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    SqlSource that = (SqlSource) obj;
    return new EqualsBuilder().append(schema, that.schema).append(
        table, that.table).append(column, that.column).isEquals();
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares.
    return new HashCodeBuilder(17, 37)
        .append(schema).append(table).append(column)
        .toHashCode();
  }
}
