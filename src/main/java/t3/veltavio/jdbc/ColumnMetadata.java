/*
 * Captures one row of JDBC column metadata into final fields bound to the VeltaVioEditor it came
 * from, reading it by the column labels of the result set that DatabaseMetaData.getColumns
 * returns. Callers use the accessors for the column name, its zero-based position, nullability,
 * raw type name, decimal digits and a SqlType2 derived from the JDBC type code. As a
 * CollectionProvider it offers just the column name.
 */
package t3.veltavio.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import t3.veltavio.schema.SqlType2;
import app.utils.CollectionProvider;

class ColumnMetadata implements CollectionProvider {
    private final String catalogName;
    private final String schemaName;
    private final String tableName;
    private final String columnName;
    private final int dataType;
    private final String typeName;
    private final int columnSize;
    private final int bufferLength;
    private final Integer decimalDigits;
    private final int numPrecRadix;
    private final int nullable;
    private final String remarks;
    private final String columnDefault;
    private final int sqlDataType;
    private final int sqlDatetimeSub;
    private final int charOctetLength;
    private final int ordinalPosition;
    private final String isNullableText;
    private final int sourceDataType;
    final VeltaVioEditor sqlConnection;

    /**
     * Reads only the row the cursor currently points at, so the caller must have advanced it with
     * next() first; nothing here moves the cursor.
     */
    ColumnMetadata(VeltaVioEditor veltaVioEditor, ResultSet resultSet) throws SQLException {
        this.sqlConnection = veltaVioEditor;
        this.catalogName = resultSet.getString("TABLE_CAT");
        this.schemaName = resultSet.getString("TABLE_SCHEM");
        this.tableName = resultSet.getString("TABLE_NAME");
        this.columnName = resultSet.getString("COLUMN_NAME");
        this.dataType = resultSet.getInt("DATA_TYPE");
        this.typeName = resultSet.getString("TYPE_NAME");
        this.columnSize = resultSet.getInt("COLUMN_SIZE");
        this.bufferLength = resultSet.getInt("BUFFER_LENGTH");
        // getInt yields 0 for SQL NULL, so wasNull is checked right after this read to keep a
        // missing DECIMAL_DIGITS as null rather than 0; wasNull reports only the last column read,
        // so no other read may come in between.
        int decimalDigits = resultSet.getInt("DECIMAL_DIGITS");
        if (resultSet.wasNull()) {
            this.decimalDigits = null;
        } else {
            this.decimalDigits = decimalDigits;
        }
        this.numPrecRadix = resultSet.getInt("NUM_PREC_RADIX");
        this.nullable = resultSet.getInt("NULLABLE");
        this.remarks = resultSet.getString("REMARKS");
        this.columnDefault = resultSet.getString("COLUMN_DEF");
        this.sqlDataType = resultSet.getInt("SQL_DATA_TYPE");
        this.sqlDatetimeSub = resultSet.getInt("SQL_DATETIME_SUB");
        this.charOctetLength = resultSet.getInt("CHAR_OCTET_LENGTH");
        this.ordinalPosition = resultSet.getInt("ORDINAL_POSITION");
        this.isNullableText = resultSet.getString("IS_NULLABLE");
        this.sourceDataType = resultSet.getInt("SOURCE_DATA_TYPE");
    }

    public String getName() {
        return columnName;
    }

    /**
     * An ORDINAL_POSITION of 3 gives index 2.
     */
    public int getIndex() {
        // columns are numbered from 1
        return ordinalPosition - 1;
    }

    public VeltaVioEditor getSqlConnection() {
        return sqlConnection;
    }

    /**
     * Either signal is enough: IS_NULLABLE text "yes" in any letter case, or NULLABLE equal to 1,
     * the JDBC columnNullable code; text "NO" with NULLABLE 2 gives false.
     */
    public boolean isNullable() {
        return "YES".equals(isNullableText.toUpperCase()) || nullable == 1;
    }

    final String getTypeName() {
        return typeName;
    }

    /**
     * Derived on each call from the java.sql.Types code in DATA_TYPE, not from TYPE_NAME.
     */
    SqlType2 getSqlType() {
        return SqlType2.byCode(dataType);
    }

    final Integer getDecimalDigits() {
        return decimalDigits;
    }

    @Override
    public Collection<String> getItems() {
        return Collections.singletonList(getName());
    }
}
