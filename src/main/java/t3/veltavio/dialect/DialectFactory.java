/*
 * Maps each SqlFormat to a new SQL dialect through the DialectTypeVisitor callbacks. The format
 * picks one method, and that method builds a MySqlDialect, MsSqlDialect, OracleDialect,
 * PostgresDialect or Db2Dialect and passes the format on. Versioned variants therefore share one
 * class and differ only in the format they carry. Every call returns a fresh instance.
 */
package t3.veltavio.dialect;

import app.veltavio.DialectTypeVisitor;
import app.veltavio.SqlFormat;

class DialectFactory implements DialectTypeVisitor {
    @Override
    public AbstractSqlBuilder mySqlDialect() {
        return new MySqlDialect(SqlFormat.MYSQL);
    }

    @Override
    public AbstractSqlBuilder mySql57Dialect() {
        return new MySqlDialect(SqlFormat.MYSQL_5_7);
    }

    @Override
    public AbstractSqlBuilder msSqlDialect() {
        return new MsSqlDialect(SqlFormat.MSSQL);
    }

    @Override
    public AbstractSqlBuilder msSql2016Dialect() {
        return new MsSqlDialect(SqlFormat.MSSQL_2016);
    }

    @Override
    public AbstractSqlBuilder oracleDialect() {
        return new OracleDialect(SqlFormat.ORACLE);
    }

    @Override
    public AbstractSqlBuilder oracle12cDialect() {
        return new OracleDialect(SqlFormat.ORACLE_12C);
    }

    @Override
    public AbstractSqlBuilder oracle12cPlusDialect() {
        return new OracleDialect(SqlFormat.ORACLE_12_2C_PLUS);
    }

    @Override
    public AbstractSqlBuilder postgreDialect() {
        return new PostgresDialect(SqlFormat.POSTGRE);
    }

    @Override
    public AbstractSqlBuilder postgre92Dialect() {
        return new PostgresDialect(SqlFormat.POSTGRE_9_2);
    }

    /**
     * The Sybase format uses the SQL Server dialect.
     */
    @Override
    public AbstractSqlBuilder sybaseDialect() {
        return new MsSqlDialect(SqlFormat.SYBASE);
    }

    @Override
    public AbstractSqlBuilder db2Dialect() {
        return new Db2Dialect(SqlFormat.DB2);
    }

}
