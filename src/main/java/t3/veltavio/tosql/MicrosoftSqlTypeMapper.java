/*
 * Maps each SqlType kind to its SQL Server column type text. Most kinds use the two-argument
 * SqlTypeDefinition, so the display text equals the definition. JSON is the exception: it is
 * stored as NVARCHAR(MAX) but displayed with a JSON label.
 */
package t3.veltavio.tosql;

class MicrosoftSqlTypeMapper implements TypeVisitor {

    final SqlType type;

    MicrosoftSqlTypeMapper(SqlType type) {
        this.type = type;
    }

    @Override
    public SqlTypeDefinition visitText() {
        return new SqlTypeDefinition(type, "NVARCHAR(MAX)");
    }

    @Override
    public SqlTypeDefinition visitBool() {
        return new SqlTypeDefinition(type, "BIT");
    }

    @Override
    public SqlTypeDefinition visitBytes() {
        return new SqlTypeDefinition(type, "VARBINARY(MAX)");
    }

    @Override
    public SqlTypeDefinition visitObjectId() {
        // Fixed width of 12 bytes, the same size padTo12Bytes in ValueConverter produces.
        return new SqlTypeDefinition(type, "VARBINARY(12)");
    }

    @Override
    public SqlTypeDefinition visitTimestamp() {
        // Precision 3 keeps milliseconds, the resolution java.util.Date holds.
        return new SqlTypeDefinition(type, "DATETIME2(3)");
    }

    @Override
    public SqlTypeDefinition visitDouble() {
        return new SqlTypeDefinition(type, "DOUBLE PRECISION");
    }

    @Override
    public SqlTypeDefinition visitInt32() {
        return new SqlTypeDefinition(type, "INTEGER");
    }

    @Override
    public SqlTypeDefinition visitJson() {
        return new SqlTypeDefinition(type, "NVARCHAR(MAX)", "NVARCHAR(MAX) (JSON)");
    }

    @Override
    public SqlTypeDefinition visitInt64() {
        return new SqlTypeDefinition(type, "BIGINT");
    }

}
