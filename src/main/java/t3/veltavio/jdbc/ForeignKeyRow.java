/*
 * Holds one row of JDBC foreign-key metadata, read by the column labels of DatabaseMetaData's
 * imported and exported key result sets. Each row describes one column pair of a key, and KEY_SEQ
 * orders the pairs of a composite key. Raw values are kept as read; the catalog, schema and
 * key-name getters turn null into an empty string, while table and column names come back as
 * stored. toForeignKeyInfo folds a row into a ForeignKeyDefinition without column or sequence, and
 * equality covers every read field but the owning table.
 */
package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

final class ForeignKeyRow {
    private final String pkCatalog;
    private final String pkSchema;
    private final String pkTable;
    private final String pkColumn;
    private final String fkCatalog;
    private final String fkSchema;
    private final String fkTable;
    private final String fkColumn;
    private final int keySeq;
    private final int updateRule;
    private final int deleteRule;
    private final String fkName;
    private final String pkName;
    private final int deferrability;
    final SqlTable tableInfo;

    /**
     * Reads the cursor's current row only; the caller positions it.
     */
    public ForeignKeyRow(SqlTable sqlTable, ResultSet resultSet) throws SQLException {
        this.tableInfo = sqlTable;
        this.pkCatalog = resultSet.getString("PKTABLE_CAT");
        this.pkSchema = resultSet.getString("PKTABLE_SCHEM");
        this.pkTable = resultSet.getString("PKTABLE_NAME");
        this.pkColumn = resultSet.getString("PKCOLUMN_NAME");
        this.fkCatalog = resultSet.getString("FKTABLE_CAT");
        this.fkSchema = resultSet.getString("FKTABLE_SCHEM");
        this.fkTable = resultSet.getString("FKTABLE_NAME");
        this.fkColumn = resultSet.getString("FKCOLUMN_NAME");
        this.keySeq = resultSet.getInt("KEY_SEQ");
        this.updateRule = resultSet.getInt("UPDATE_RULE");
        this.deleteRule = resultSet.getInt("DELETE_RULE");
        this.fkName = resultSet.getString("FK_NAME");
        this.pkName = resultSet.getString("PK_NAME");
        this.deferrability = resultSet.getInt("DEFERRABILITY");
    }

    public String getPkCatalog() {
        return Strings.nullToEmpty(pkCatalog);
    }

    public String getPkSchema() {
        return Strings.nullToEmpty(pkSchema);
    }

    public String getPkTable() {
        return pkTable;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public String getFkCatalog() {
        return Strings.nullToEmpty(fkCatalog);
    }

    public String getFkSchema() {
        return Strings.nullToEmpty(fkSchema);
    }

    public String getFkTable() {
        return fkTable;
    }

    public String getFkColumn() {
        return fkColumn;
    }

    public String getPkName() {
        return Strings.nullToEmpty(pkName);
    }

    public String getFkName() {
        return Strings.nullToEmpty(fkName);
    }

    public int getKeySeq() {
        return keySeq;
    }

    /**
     * Column names and KEY_SEQ are left out, so the rows of one two-column key, with KEY_SEQ 1 and
     * 2, yield identical arguments; catalogs, schemas and key names arrive already null-to-empty.
     */
    public ForeignKeyDefinition toForeignKeyInfo() {
        return new ForeignKeyDefinition(tableInfo, getPkCatalog(), getPkSchema(), getPkTable(),
                getFkCatalog(), getFkSchema(), getFkTable(), getPkName(), getFkName());
    }

    /**
     * Compares the raw fields, not the getter values, so a row with a null PK catalog differs from
     * one with an empty catalog even though getPkCatalog returns "" for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForeignKeyRow that = (ForeignKeyRow) o;

        return new EqualsBuilder().append(keySeq, that.keySeq).append(updateRule, that.updateRule).append(deleteRule, that.deleteRule).append(deferrability, that.deferrability).append(pkCatalog, that.pkCatalog).append(pkSchema, that.pkSchema).append(pkTable, that.pkTable).append(pkColumn, that.pkColumn).append(fkCatalog, that.fkCatalog).append(fkSchema, that.fkSchema).append(fkTable, that.fkTable).append(fkColumn, that.fkColumn).append(fkName, that.fkName).append(pkName, that.pkName).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fourteen fields that equals compares, keeping the two consistent.
        return new HashCodeBuilder(17, 37).append(pkCatalog).append(pkSchema).append(pkTable).append(pkColumn).append(fkCatalog).append(fkSchema).append(fkTable).append(fkColumn).append(keySeq).append(updateRule).append(deleteRule).append(fkName).append(pkName).append(deferrability).toHashCode();
    }
}
