/*
 * Maps each abstract SqlType to an Oracle column definition: SqlType.visit calls the callback for
 * its constant, which returns the SqlTypeDefinition from the matching helper, tagged with the
 * stored SqlType.
 */
package t3.veltavio.tosql;

class OracleTypeVisitor implements TypeVisitor {
    final SqlType sqlType;

    OracleTypeVisitor(SqlType type) {
        sqlType = type;
    }

    public SqlTypeDefinition textType() {
        return new SqlTypeDefinition(sqlType, "CLOB");
    }

    public SqlTypeDefinition boolType() {
        // BOOL is stored as a single character rather than a boolean column type.
        return new SqlTypeDefinition(sqlType, "CHAR(1)");
    }

    public SqlTypeDefinition bytesType() {
        return new SqlTypeDefinition(sqlType, "BLOB");

    }

    public SqlTypeDefinition objectIdType() {
        return new SqlTypeDefinition(sqlType, "RAW(12)");
    }

    public SqlTypeDefinition timestampType() {
        return new SqlTypeDefinition(sqlType, "TIMESTAMP");

    }

    public SqlTypeDefinition doubleType() {
        return new SqlTypeDefinition(sqlType, "BINARY_DOUBLE");
    }

    public SqlTypeDefinition int32Type() {
        // Ten digits fit every 32-bit int, whose largest value 2147483647 has ten digits; likewise
        // 9223372036854775807, the largest long, has the nineteen digits int64Type allows.
        return new SqlTypeDefinition(sqlType, "NUMBER(10,0)");
    }

    public SqlTypeDefinition jsonType() {
        // JSON uses CLOB like text, with "CLOB (JSON)" as its display form so the two can be told
        // apart.
        return new SqlTypeDefinition(sqlType, "CLOB", "CLOB (JSON)");
    }

    public SqlTypeDefinition int64Type() {
        return new SqlTypeDefinition(sqlType, "NUMBER(19,0)");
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
