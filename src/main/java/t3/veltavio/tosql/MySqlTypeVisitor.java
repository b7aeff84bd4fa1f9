/*
 * Maps each abstract SqlType to a MySQL column definition through the TypeVisitor callbacks
 * SqlType.visit dispatches to. Unlike the DB2 and Oracle visitors it keeps the SqlFormat, because
 * the format's JSON support flag picks both the JSON and the timestamp mapping.
 */
package t3.veltavio.tosql;

import app.veltavio.SqlFormat;

class MySqlTypeVisitor implements TypeVisitor {
    final SqlFormat format;
    final SqlType sqlType;

    MySqlTypeVisitor(SqlType type, SqlFormat format) {
        sqlType = type;
        this.format = format;
    }

    public SqlTypeDefinition textType() {
        return new SqlTypeDefinition(sqlType, "LONGTEXT");
    }

    public SqlTypeDefinition boolType() {
        // BOOL is stored in a BIT column with no length.
        return new SqlTypeDefinition(sqlType, "BIT");
    }

    public SqlTypeDefinition bytesType() {
        return new SqlTypeDefinition(sqlType, "LONGBLOB");

    }

    public SqlTypeDefinition objectIdType() {
        return new SqlTypeDefinition(sqlType, "VARBINARY(12)");
    }

    public SqlTypeDefinition timestampType() {
        // The JSON support flag also gates fractional seconds: DATETIME(3) keeps milliseconds,
        // while plain DATETIME does not.
        if (format.isJsonTypeSupported()) {
            return new SqlTypeDefinition(sqlType, "DATETIME(3)");
        }
        return new SqlTypeDefinition(sqlType, "DATETIME");

    }

    public SqlTypeDefinition doubleType() {
        return new SqlTypeDefinition(sqlType, "DOUBLE");
    }

    public SqlTypeDefinition int32Type() {
        return new SqlTypeDefinition(sqlType, "INTEGER");
    }

    public SqlTypeDefinition jsonType() {
        // Without native JSON the text goes in LONGTEXT, and the extra string labels it for
        // display as "LONGTEXT (JSON)" so it can be told apart from plain text.
        if (format.isJsonTypeSupported()) {
            return new SqlTypeDefinition(sqlType, "JSON");
        }
        return new SqlTypeDefinition(sqlType, "LONGTEXT", "LONGTEXT (JSON)");
    }

    public SqlTypeDefinition int64Type() {
        return new SqlTypeDefinition(sqlType, "BIGINT");
    }


    @Override
    public Object visitInt64() {
        return int64Type();
    }

    @Override
    public Object visitJson() {
        return jsonType();
    }

    @Override
    public Object visitInt32() {
        return int32Type();
    }

    @Override
    public Object visitDouble() {
        return doubleType();
    }

    @Override
    public Object visitTimestamp() {
        return timestampType();
    }

    @Override
    public Object visitObjectId() {
        return objectIdType();
    }

    @Override
    public Object visitBytes() {
        return bytesType();
    }

    @Override
    public Object visitBool() {
        return boolType();
    }

    @Override
    public Object visitText() {
        return textType();
    }
}
