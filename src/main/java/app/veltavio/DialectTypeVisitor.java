package app.veltavio;

/**
 * Visitor over the SQL formats: one method per database, with defaults for the versions.
 *
 * The version methods fall back to the method of their database.
 */
public interface DialectTypeVisitor {
  /**
   * Implementations must supply only the base methods. Override a version variant to treat that
   * version differently.
   */
  Object mySqlDialect();
  default Object mySql57Dialect() { return mySqlDialect(); }

  Object msSqlDialect();
  default Object msSql2016Dialect() { return msSqlDialect(); }

  Object oracleDialect();
  default Object oracle12cDialect() { return oracleDialect(); }
  default Object oracle12cPlusDialect() { return oracleDialect(); }

  Object postgreDialect();
  default Object postgre92Dialect() { return postgreDialect(); }

  /**
   * Sybase and DB2 have no version variants.
   */
  Object sybaseDialect();

  Object db2Dialect();
}
