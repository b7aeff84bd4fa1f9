/*
 * Maps each abstract SqlType to a DB2 column definition: SqlType.visit calls the visit method for
 * its constant, and that method returns the SqlTypeDefinition built by the matching helper. The
 * stored sqlType goes into every definition, so the result records which abstract type it was made
 * for.
 */
package t3.veltavio.tosql;

class Db2TypeVisitor implements TypeVisitor {
    final SqlType sqlType;

    Db2TypeVisitor(SqlType type) {
        this.sqlType = type;
    }

    public SqlTypeDefinition textType() {
        return new SqlTypeDefinition(sqlType, "VARCHAR(32000)");
    }

    public SqlTypeDefinition boolType() {
        return new SqlTypeDefinition(sqlType, "BOOLEAN");
    }

    public SqlTypeDefinition bytesType() {
        return new SqlTypeDefinition(sqlType, "VARBINARY(4000)");
    }

    public SqlTypeDefinition objectIdType() {
        // Object ids take a fixed twelve bytes, the same length DefaultValueVisitor uses for an
        // object id default.
        return new SqlTypeDefinition(sqlType, "VARBINARY(12)");
    }

    public SqlTypeDefinition timestampType() {
        return new SqlTypeDefinition(sqlType, "TIMESTAMP");
    }

    public SqlTypeDefinition doubleType() {
        return new SqlTypeDefinition(sqlType, "DOUBLE");
    }

    public SqlTypeDefinition int32Type() {
        return new SqlTypeDefinition(sqlType, "INTEGER");
    }

    public SqlTypeDefinition jsonType() {
        // JSON shares the text column type; the third argument is the readable form, in the "CLOB
        // (JSON)" style that SqlType.toNativeDisplayString describes, so it can be told apart from
        // plain text.
        return new SqlTypeDefinition(sqlType, "VARCHAR(32000)", "VARCHAR(32000) (JSON)");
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
