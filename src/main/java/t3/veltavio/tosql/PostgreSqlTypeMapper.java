package t3.veltavio.tosql;

import app.veltavio.SqlFormat;

/**
 * Maps each SqlType kind to its PostgreSQL column type text. The SqlFormat matters only for JSON:
 * a native JSON column is chosen when the format reports support, and otherwise TEXT is used.
 * Every other kind maps to one fixed type, whose display text is the definition itself.
 */
class PostgreSqlTypeMapper implements TypeVisitor {

    final SqlFormat format;
    final SqlType type;

    PostgreSqlTypeMapper(SqlType type, SqlFormat format) {
        this.type = type;
        this.format = format;
    }

    @Override
    public SqlTypeDefinition visitText() {
        return new SqlTypeDefinition(type, "TEXT");
    }

    @Override
    public SqlTypeDefinition visitBool() {
        return new SqlTypeDefinition(type, "BOOLEAN");
    }

    @Override
    public SqlTypeDefinition visitBytes() {
        return new SqlTypeDefinition(type, "BYTEA");
    }

    @Override
    public SqlTypeDefinition visitObjectId() {
        // Object ids map to UUID here, whereas the SQL Server mapper uses a 12-byte binary column.
        return new SqlTypeDefinition(type, "UUID");
    }

    @Override
    public SqlTypeDefinition visitTimestamp() {
        // TIMESTAMP in PostgreSQL is without time zone.
        return new SqlTypeDefinition(type, "TIMESTAMP");
    }

    @Override
    public SqlTypeDefinition visitDouble() {
        return new SqlTypeDefinition(type, "DOUBLE PRECISION");
    }

    @Override
    public SqlTypeDefinition visitInt32() {
        return new SqlTypeDefinition(type, "INT");
    }

    @Override
    public SqlTypeDefinition visitJson() {
        // In the fallback the column is plain TEXT, and the display string marks it as JSON so it
        // can be told apart from ordinary text columns.
        if (this.format.isJsonTypeSupported()) {
            return new SqlTypeDefinition(type, "JSON");
        } else {
            return new SqlTypeDefinition(type, "TEXT", "TEXT (JSON)");
        }
    }

    @Override
    public SqlTypeDefinition visitInt64() {
        return new SqlTypeDefinition(type, "BIGINT");
    }

}
