package t3.veltavio.tosql;

import app.veltavio.DialectTypeVisitor;
import app.veltavio.SqlFormat;

/**
 * Routes a dialect visit to the matching per-dialect type conversion of one SqlType with the given
 * format and column.
 */
class DialectTypeResolver implements DialectTypeVisitor {

    final SqlFormat format;
    final ColumnInfo column;
    final SqlType type;

    DialectTypeResolver(SqlType type, SqlFormat format, ColumnInfo column) {
        this.type = type;
        this.format = format;
        this.column = column;
    }

    public SqlTypeDefinition mySqlType() {
        return type.toMySqlType(format, column);
    }

    public SqlTypeDefinition msSqlType() {
        // Both msSqlType and microsoftSqlType give the same SQL Server mapping.
        return type.toMicrosoftSqlType(format, column);
    }

    public SqlTypeDefinition oracleSqlType() {
        return type.toOracleSqlType(format, column);
    }

    public SqlTypeDefinition postgreSqlType() {
        return type.toPostgreSqlType(format, column);
    }

    public SqlTypeDefinition microsoftSqlType() {
        return type.toMicrosoftSqlType(format, column);
    }

    public SqlTypeDefinition db2SqlType() {
        return type.toDB2SqlType(format, column);
    }

}
