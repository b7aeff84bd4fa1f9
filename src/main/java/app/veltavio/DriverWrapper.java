/*
 * Each Driver method forwards to the wrapped driver with the same arguments. The wrapper therefore
 * behaves like that driver while being an object of its own class. isDriverClass lets callers pick
 * out the wrapper for a given driver class name.
 */
package app.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Delegates all calls to a wrapped JDBC driver.
 *
 */
class DriverWrapper implements Driver {
  /**
   * Set once; the wrapper adds no state of its own.
   */
  private final Driver driver;

  public DriverWrapper(Driver driver) {
    this.driver = driver;
  }

  public boolean isDriverClass(String className) {
    // Compares the exact runtime class name, so a subclass of the named driver does not match.
    return driver.getClass().getName().equals(className);
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    // Exceptions and null results from the wrapped driver reach the caller unchanged.
    return driver.connect(url,info);
  }

  @Override
  public boolean acceptsURL(String url) throws SQLException {
    return driver.acceptsURL(url);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    return driver.getPropertyInfo(url, info);
  }

  @Override
  public int getMajorVersion() {
    return driver.getMajorVersion();
  }

  @Override
  public int getMinorVersion() {
    return driver.getMinorVersion();
  }

  @Override
  public boolean jdbcCompliant() {
    return driver.jdbcCompliant();
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    return driver.getParentLogger();
  }
}
