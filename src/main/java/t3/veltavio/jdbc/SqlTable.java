/*
 * Describes one table found through JDBC database metadata and loads more detail about it on
 * demand. Each instance keeps its catalog, schema, name and type plus the editor whose metadata it
 * queries. toTable reads columns and the primary key into a Table2, and the key methods read
 * foreign keys and group them per key. Equality and hashing use the four names only, not the
 * editor.
 */
package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.pmw.tinylog.Logger;

import app.veltavio.SqlException;
import t3.veltavio.schema.Table2;
import app.utils.CollectionProvider;

public class SqlTable implements CollectionProvider {
  private final String catalogName;
  private final String schemaName;
  private final String name;
  private final String type;
  final VeltaVioEditor editor;

  /**
   * Reads the standard columns of a getTables result row; the cursor must already be on that row.
   */
  SqlTable(VeltaVioEditor session, ResultSet row) throws SQLException {
    this.editor = session;
    this.catalogName = row.getString("TABLE_CAT");
    this.schemaName = row.getString("TABLE_SCHEM");
    this.name = row.getString("TABLE_NAME");
    this.type = row.getString("TABLE_TYPE");
  }

  SqlTable(
      VeltaVioEditor session,
      String catalogName,
      String schemaName,
      String name,
      String tableType) {
    this.editor = session;
    this.catalogName = catalogName;
    this.schemaName = schemaName;
    this.name = name;
    this.type = tableType;
  }

  public String getCatalogName() {
    // A null catalog becomes an empty string, which JDBC metadata lookups treat as no catalog
    // rather than any catalog.
    return Strings.nullToEmpty(catalogName);
  }

  public String getSchemaName() {
    return Strings.nullToEmpty(schemaName);
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public VeltaVioEditor getEditor() {
    return editor;
  }

  public Table2 toTable() {
    // Fails early when the editor has no metadata, since every lookup below goes through it.
    if (editor.metaData == null) {
      throw new SqlException("null database metadata");
    }
    String tableName = getName();
    Table2 m = new Table2(tableName);
    List<ColumnMetadata> columns = new ArrayList<>();
    try (ResultSet rs =
        editor.metaData.getColumns(getCatalogName(), getSchemaName(), tableName, "%")) {
      while (rs.next()) {
        columns.add(new ColumnMetadata(editor, rs));
      }
    } catch (SQLException e) {
      Logger.error(e, "Failed to get table columns");
      throw new SqlException("Failed to get table columns: " + e.getMessage(), e);
    }
    columns.sort(Comparator.comparingInt(ColumnMetadata::getIndex));
    for (ColumnMetadata c : columns) {
      // Columns are added in index order rather than result-set order, and a null decimal digit
      // count becomes 0.
      m.addColumn(
          c.getName(),
          c.getSqlType(),
          c.getTypeName(),
          c.getDecimalDigits() == null ? 0 : c.getDecimalDigits());
    }
    try (ResultSet rs =
        editor.metaData.getPrimaryKeys(getCatalogName(), getSchemaName(), tableName)) {
      List<KeyColumnRow> keys = new ArrayList<>();
      while (rs.next()) {
        keys.add(new KeyColumnRow(this, rs));
      }
      // Key columns are ordered by their position in the key, and null or empty names are dropped.
      m.setPrimaryKey(
          keys.stream()
              .sorted(Comparator.comparingInt(KeyColumnRow::getIndex))
              .map(KeyColumnRow::getColumnName)
              .filter(s -> !Strings.isNullOrEmpty(s))
              .collect(Collectors.toList()));
    } catch (Throwable e) {
      // Primary key errors are only logged, so the table is still returned, just without a key;
      // column errors above do throw.
      Logger.warn(e, "Unable to read primary keys for table {0}", tableName);
    }
    return m;
  }

  /**
   * Foreign keys this table refers to, one entry per key with its columns grouped.
   */
  public List getImportedKeys() {
    try (ResultSet columns =
        editor.metaData.getImportedKeys(getCatalogName(), getSchemaName(), getName())) {
      return groupForeignKeys(columns);
    } catch (SQLException e) {
      Logger.error(e, "Failed to get imported keys");
      throw new SqlException("Failed to get imported keys: " + e.getMessage(), e);
    }
  }

  public List getExportedKeys() {
    try (ResultSet columns =
        editor.metaData.getExportedKeys(getCatalogName(), getSchemaName(), getName())) {
      return groupForeignKeys(columns);
    } catch (SQLException e) {
      Logger.error(e, "Failed to get exported keys");
      throw new SqlException("Failed to get exported keys: " + e.getMessage(), e);
    }
  }

  @Override
  public Collection getItems() {
    // Name first, then catalog and schema, with nulls as empty strings.
    return Arrays.asList(getName(), getCatalogName(), getSchemaName());
  }

  private List groupForeignKeys(ResultSet rs) throws SQLException {
    List<ForeignKeyRow> keys = new ArrayList<>();
    while (rs.next()) {
      keys.add(new ForeignKeyRow(this, rs));
    }
    Map<ForeignKeyDefinition, List<ForeignKeyRow>> grouped =
        keys.stream().collect(Collectors.groupingBy(ForeignKeyRow::toForeignKeyInfo));
    return grouped.entrySet().stream()
        .map(
            entry -> {
              ForeignKeyDefinition fk = entry.getKey();
              List<ForeignKeyRow> columns = new ArrayList<>(entry.getValue());
              // Sorts each key's columns by key sequence, so rows with sequence 2 then 1 come out
              // as 1, 2; the groups themselves keep the map's order.
              columns.sort(Comparator.comparingInt(ForeignKeyRow::getKeySeq));
              return new ForeignKeyInfoImpl(this, fk, columns);
            })
        .collect(Collectors.toList());
  }

  @Override
  public String toString() {
    return String.format(
        "Table: %s [CAT:%s] [TYPE:%s]", getName(), getCatalogName(), getType());
  }

  /**
   * Compares this instance with a specified object and indicates if they are equal.
   *
   * @param obj An object; can be {@code null}.
   * @return <b>true</b> if the current instance and {@code obj} are both of type {@link
   *     SqlTable} and their {@link #catalogName}, {@link #schemaName}, {@link #name} and {@link
   *     #type} are equal; otherwise, <b>false</b>.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    SqlTable myClass = (SqlTable) obj;
    // Compares the raw fields, so a null catalog and an empty one are unequal although
    // getCatalogName returns the same for both.
    return new EqualsBuilder()
        .append(catalogName, myClass.catalogName)
        .append(schemaName, myClass.schemaName)
        .append(name, myClass.name)
        .append(type, myClass.type)
        .isEquals();
  }

  /**
   * Gets a hash code for this instance.
   *
   * @return A hash code, as an integer, for this instance.
   */
  @Override
  public int hashCode() {
    // Hashes the same four fields as equals, keeping the two consistent.
    return new HashCodeBuilder(17, 37)
        .append(catalogName)
        .append(schemaName)
        .append(name)
        .append(type)
        .toHashCode();
  }
}
