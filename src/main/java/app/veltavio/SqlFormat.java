/*
 * Enumerates the supported SQL dialects, each with a display name, a supplier of its connector,
 * capability flags, a JDBC driver and a default port. The static available*Formats methods each
 * filter the constants by one flag, in declaration order. getJdbcSupportedFormats keeps the
 * constants whose driver can be loaded at the moment of the call. visit dispatches each constant
 * to its own DialectTypeVisitor method and throws for an unlisted one, so a new constant needs a
 * case there and, where relevant, in the family checks such as isOracle.
 */
package app.veltavio;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.common.license.License;
import t3.veltavio.dialect.AbstractSqlBuilder;
import t3.veltavio.jdbc.AbstractSqlConnector;
import t3.veltavio.jdbc.Db2Dialect;
import t3.veltavio.jdbc.DialectContext;
import t3.veltavio.jdbc.MySqlDialect;
import t3.veltavio.jdbc.OracleConnectionFactory;
import t3.veltavio.jdbc.SqlServerDialect;
import t3.veltavio.jdbc.SybaseDialect;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Marker;

public enum SqlFormat implements Marker {
    /**
     * Arguments after the supplier are, in order: JSON support, explicit and implicit cascade
     * drop, migration to SQL, migration from SQL, import, export, driver and port. Only the
     * versioned variants set JSON support, and all of them do.
     */
    MYSQL("MySQL Server", MySqlDialect::mysql, false,
            false, false, true, true,
            true, true, DatabaseDriver.MYSQL_DRIVER, 3306
            ),
    MYSQL_5_7("MySQL Server 5.7 (or higher)", MySqlDialect::mysql57, true,
            false, false, true, true,
            true, true, DatabaseDriver.MYSQL_DRIVER, 3306
            ),
    MSSQL("Microsoft SQL Server", SqlServerDialect::sqlServer, false,
            false, false, true, true,
            true, true, DatabaseDriver.MSSQL_DRIVER, 1433
            ),
    MSSQL_2016("Microsoft SQL Server 2016 (or higher)", SqlServerDialect::sqlServer2016, true,
            false, false, true, true,
            true, true, DatabaseDriver.MSSQL_DRIVER, 1433),
    ORACLE("Oracle Database", OracleConnectionFactory::createOracle, false,
            true, false, true, true,
            true, true, DatabaseDriver.ORACLE_DRIVER, 1521),
    ORACLE_12C("Oracle Database 12c and 12.1c", OracleConnectionFactory::createOracle12c, true,
            true, false, true, true,
            true, true, DatabaseDriver.ORACLE_DRIVER, 1521),
    ORACLE_12_2C_PLUS("Oracle Database 12.2c (or higher)", OracleConnectionFactory::createOracle12cR2Plus, true,
            true, false, true, true,
            true, true, DatabaseDriver.ORACLE_DRIVER, 1521),
    POSTGRE("PostgreSQL", DialectContext::postgres, false,
            true, false, true, true,
            true, true, DatabaseDriver.POSTGRE_DRIVER, 5432),
    POSTGRE_9_2("PostgreSQL 9.2 (or higher)", DialectContext::postgres92, true,
            true, false, true, true,
            true, true, DatabaseDriver.POSTGRE_DRIVER, 5432),
    /**
     * Sybase is the only format without migration to SQL; it also lacks export.
     */
    SYBASE("Sybase", SybaseDialect::sybase, false,
            false, false, false, true,
            true, false, DatabaseDriver.SYBASE, 5000),
    /**
     * DB2 alone uses implicit cascade drop, and it has neither import nor export.
     */
    DB2("IBM DB2", Db2Dialect::db2, false,
            false, true, true, true,
            false, false, DatabaseDriver.DB2_DRIVER, 50000);


    private final String displayName;
    /**
     * Raw supplier; createConnectionBuilder casts its result, so it must yield an
     * AbstractSqlConnector or a ClassCastException follows.
     */
    private final Supplier sqlConnectionBuilderSupplier;
    private final boolean jsonTypeSupported;
    /**
     * Cascade drop support is split into two flags, and no constant sets both.
     */
    private final boolean cascadeDropTableExplicitlySupported;
    private final boolean cascadeDropTableImplicitlySupported;
    private final boolean migrationToSql;
    private final boolean migrationFromSql;
    private final boolean sqlImport;
    private final boolean sqlExport;
    private final DatabaseDriver driverInfo;
    /**
     * Default port per dialect, e.g. 5432 for both PostgreSQL constants.
     */
    private final int defaultPort;

    SqlFormat(String displayName, Supplier sqlConnectionBuilderSupplier, boolean jsonTypeSupported,
              boolean cascadeDropTableExplicitlySupported, boolean cascadeDropTableImplicitlySupported,
              boolean migrationToSql, boolean migrationFromSql,
              boolean sqlImport, boolean sqlExport,
              DatabaseDriver driverInfo, int defaultPort) {
        this.displayName = displayName;
        this.sqlConnectionBuilderSupplier = sqlConnectionBuilderSupplier;
        this.jsonTypeSupported = jsonTypeSupported;
        this.cascadeDropTableExplicitlySupported = cascadeDropTableExplicitlySupported;
        this.cascadeDropTableImplicitlySupported = cascadeDropTableImplicitlySupported;
        this.migrationToSql = migrationToSql;
        this.migrationFromSql = migrationFromSql;
        this.sqlImport = sqlImport;
        this.sqlExport = sqlExport;
        this.driverInfo = driverInfo;
        this.defaultPort = defaultPort;
    }

    /**
     * Each call invokes the supplier again; nothing is cached here.
     */
    public AbstractSqlConnector createConnectionBuilder() {
        return (AbstractSqlConnector) sqlConnectionBuilderSupplier.get();
    }

    /**
     * A connector is obtained from the supplier on every call just to reach its statement builder.
     */
    public AbstractSqlBuilder createStatementBuilder() {
        return createConnectionBuilder().createStatementBuilder();
    }

    public boolean isJsonTypeSupported() {
        return this.jsonTypeSupported;
    }

    public boolean isCascadeDropTableExplicitlySupported() {
        return cascadeDropTableExplicitlySupported;
    }

    public boolean isCascadeDropTableImplicitlySupported() {
        return cascadeDropTableImplicitlySupported;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Oracle, DB2 and Sybase get the enterprise edition's name appended when the current license
     * is not enterprise. Every other format, and any format under an enterprise license, shows the
     * plain display name.
     */
    public String getDisplayNameWithLicenseRestriction() {
        License p = AppInfo.getLicense();
    	if ((isDB2() || isOracle() || isSybase()) && !p.isEnterprise()) {
    	    return displayName + " - Harbor Workbench " + Edition.ENTERPRISE.displayString();
        } else {
    	    return displayName;
        }
    }
    
    public int getDefaultPort() {
    	return defaultPort;
    }

    public DatabaseDriver getDriverInfo() { return driverInfo; }

    /**
     * Probes every constant's driver on each call, which for non-bundled drivers goes through the
     * user driver registry; the result is read-only and in declaration order.
     */
    public static List<SqlFormat> getJdbcSupportedFormats() {
        return Collections.unmodifiableList(Stream.of(values())
                .filter(SqlFormat::checkDriverAvailable).collect(Collectors.toList()));
    }

    /**
     * Delegates to the shared driver, so formats such as MYSQL and MYSQL_5_7 go through the same
     * check.
     */
    public boolean checkDriverAvailable() {
        return driverInfo.checkAvailable();
    }

    /**
     * Compares against the constant names ignoring case, so "postgre_9_2" gives POSTGRE_9_2, while
     * an unknown value or null falls back to MYSQL.
     */
    public static SqlFormat fromString(String value) {
        for (SqlFormat format : values()) {
            if (format.toString().equalsIgnoreCase(value)) {
                return format;
            }
        }
        return MYSQL;
    }

    /**
     * The default branch throws only for a constant with no case above.
     */
    public Object visit(DialectTypeVisitor visitor) {
        switch (this) {
            case MYSQL:
                return visitor.mySqlDialect();
            case MYSQL_5_7:
                return visitor.mySql57Dialect();
            case MSSQL:
                return visitor.msSqlDialect();
            case MSSQL_2016:
                return visitor.msSql2016Dialect();
            case ORACLE:
                return visitor.oracleDialect();
            case ORACLE_12C:
                return visitor.oracle12cDialect();
            case ORACLE_12_2C_PLUS:
                return visitor.oracle12cPlusDialect();
            case POSTGRE:
                return visitor.postgreDialect();
            case POSTGRE_9_2:
                return visitor.postgre92Dialect();
            case SYBASE:
                return visitor.sybaseDialect();
            case DB2:
                return visitor.db2Dialect();
            default:
                throw new IllegalArgumentException("Unhandled SQL format.");
        }

    }

    /**
     * Family checks group each database's versioned variants with its base constant.
     */
    public boolean isOracle() {
        return this == ORACLE || this == ORACLE_12C || this == ORACLE_12_2C_PLUS;
    }

    public boolean isMySQL() {
        return this == MYSQL || this == MYSQL_5_7;
    }

    public boolean isMSSQL() {
        return this == MSSQL || this == MSSQL_2016;
    }

    /**
     * SYBASE and DB2 have a single constant each, so these checks are plain identity tests.
     */
    public boolean isSybase() { return this == SYBASE; }

    public boolean isPostgres() {
        return this == POSTGRE || this == POSTGRE_9_2;
    }

    public boolean isDB2() {
        return this == DB2;
    }

    public boolean supportsMigrationFromSql() {
        return migrationFromSql;
    }
    
    public boolean supportsMigrationToSql() {
        return migrationToSql;
    }

   public boolean supportsSqlExport() {
       return sqlExport;
    }

    public boolean supportsSqlImport() {
        return sqlImport;
    }


    /**
     * Yields every format except SYBASE and DB2.
     */
    public static List<SqlFormat> availableExportFormats() {
        return Arrays.stream(values())
                .filter(SqlFormat::supportsSqlExport)
                .collect(Collectors.toList());

    }

    /**
     * Every format except SYBASE.
     */
    public static List<SqlFormat> availableMigrationExportFormats() {
        return Arrays.stream(values())
                .filter(SqlFormat::supportsMigrationToSql)
                .collect(Collectors.toList());

    }

    /**
     * Every format except DB2.
     */
    public static Collection<SqlFormat> availableSqlImportFormats() {
        return Arrays.stream(values())
                .filter(SqlFormat::supportsSqlImport)
                .collect(Collectors.toList());

    }

    /**
     * Every format, since all of them set migration from SQL.
     */
    public static Collection<SqlFormat> availableMigrationImportFormats() {
        return Arrays.stream(values())
                .filter(SqlFormat::supportsMigrationFromSql)
                .collect(Collectors.toList());

    }

}
