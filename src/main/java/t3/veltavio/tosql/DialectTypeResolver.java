/*
 * Returns a SqlType's column definition for the dialect a DialectTypeVisitor dispatch selects. The
 * type, format and column are captured once, and each visit method passes all three to one SqlType
 * conversion. Both sybaseDialect and msSqlDialect call toMicrosoftSqlType, so they always return
 * the same mapping.
 */
package t3.veltavio.tosql;

import app.veltavio.DialectTypeVisitor;
import app.veltavio.SqlFormat;

class DialectTypeResolver implements DialectTypeVisitor {

    final SqlFormat format;
    final ColumnInfo column;
    final SqlType type;

    DialectTypeResolver(SqlType type, SqlFormat format, ColumnInfo column) {
        this.type = type;
        this.format = format;
        this.column = column;
    }

    public SqlTypeDefinition mySqlDialect() {
        return type.toMySqlType(format, column);
    }

    public SqlTypeDefinition msSqlDialect() {
        // Sybase and SQL Server share the SQL Server mapping.
        return type.toMicrosoftSqlType(format, column);
    }

    public SqlTypeDefinition oracleDialect() {
        return type.toOracleSqlType(format, column);
    }

    public SqlTypeDefinition postgreDialect() {
        return type.toPostgreSqlType(format, column);
    }

    public SqlTypeDefinition sybaseDialect() {
        return type.toMicrosoftSqlType(format, column);
    }

    public SqlTypeDefinition db2Dialect() {
        return type.toDB2SqlType(format, column);
    }

}
