/*
 * Loads JDBC drivers from user-supplied jars and registers each with DriverManager inside a
 * DriverWrapper. Every class loader created for a driver is tracked so it can be closed later.
 * loadDriver first checks DriverManager for a wrapped instance of the driver class, then tries the
 * store's jars in order until one registers. installDriver checks a new jar by loading the class,
 * unloads the current registration and stored jars, then copies the jar into the store. The shared
 * instance uses the user's home data directory, with a separate directory under JUnit.
 */
package app.veltavio;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.Predicates2;

public class UserDriverRegistry {

  /**
   * Every loadClass call adds a loader here, even when the class is not found, so failed attempts
   * are closed on unload too.
   */
  private final ListMultimap<DatabaseDriver, URLClassLoader> driverLoaders = ArrayListMultimap.create();
  private final DriverFileStore store;
  private static UserDriverRegistry instance;

  private UserDriverRegistry(DriverFileStore store) {
    this.store = store;
  }

  public static UserDriverRegistry getInstance() {
    if (instance == null) {
      Path path;
      if (Predicates2.isRunningInJUnit()) {
        path = Paths.get(System.getProperty("user.home"), AppPaths.DATA_DIR_NAME,
            "UserProvidedDriverRegistryTest");
      } else {
        path = Paths.get(System.getProperty("user.home"), AppPaths.DATA_DIR_NAME, "user-provided-drivers");
      }
      instance = new UserDriverRegistry(new DriverFileStore(path));
    }
    return instance;
  }

  static UserDriverRegistry forDirectory(Path path) {
    return new UserDriverRegistry(new DriverFileStore(path));
  }

  public boolean loadDriverJar(Path jar, DatabaseDriver installedDriver) {
    return loadClass(jar, installedDriver) != null;
  }

  private Class loadClass(Path jar, DatabaseDriver installedDriver) {
    try {
      // Each attempt creates a fresh loader over a single jar, so one driver can build up several
      // loaders across attempts.
      URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()});

      driverLoaders.put(installedDriver, loader);

      // Passing false as the initialize flag delays the driver class's static initialisation until
      // newInstance in registerDriverFrom.
      return Class.forName(installedDriver.getClassName(), false, loader);
    } catch (MalformedURLException | ClassNotFoundException | UnsupportedClassVersionError e) {
      Logger.debug(e);
      return null;
    }
  }

  public boolean loadDriver(DatabaseDriver installedDriver) throws IOException {
    if (isDriverRegistered(installedDriver)) {
      return true;
    }

    for (Path jar : store.listJars(installedDriver)) {
      if (registerDriverFrom(installedDriver, jar)) {
        return true;
      }
    }

    return false;
  }

  private static boolean isDriverRegistered(DatabaseDriver installedDriver) {
    Enumeration<Driver> drivers = DriverManager.getDrivers();
    while (drivers.hasMoreElements()) {
      Driver d = drivers.nextElement();
      if (d instanceof DriverWrapper && ((DriverWrapper) d).isDriverClass(installedDriver.getClassName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Load the driver class from the given jar into a class loader,
   * wrap the {@link Driver} implementation in a {@link DriverWrapper} and register it with the
   * {@link DriverManager}.
   *
   * @param installedDriver The driver to use.
   */
  private boolean registerDriverFrom(DatabaseDriver installedDriver, Path jar) {
    if (jar == null) {
      return false;
    }

    Class clazz = loadClass(jar, installedDriver);
    if (clazz == null) {
      return false;
    }

    try {
      // The driver is created directly from the loaded class, and the DriverWrapper is what
      // isDriverRegistered and unloadDriver look for when finding it again.
      Driver driver = (Driver) clazz.newInstance();
      DriverManager.registerDriver(new DriverWrapper(driver));

      return true;
    } catch (InstantiationException | IllegalAccessException | SQLException e) {
      Logger.error(e);
    }

    return false;
  }

  public void installDriver(DatabaseDriver installedDriver, Path jar)
      throws IOException, SQLException {
    if (!loadDriverJar(jar, installedDriver)) {
      throw new IllegalArgumentException(
          String.format("%s does not seem to be a JAR file containing %s", jar,
              installedDriver.getDisplayName()));
    }

    // Order matters: clearDriver empties the driver's folder, so unloading after installJar would
    // delete the new jar. Unloading here also closes the loader opened for the check.
    unloadDriver(installedDriver);

    store.installJar(installedDriver, jar);
  }

  public void unloadAll() throws SQLException, IOException {
    // The key set is copied because unloadDriver removes entries from the multimap during the
    // loop.
    for (DatabaseDriver driver : new HashSet<>(driverLoaders.keySet())) {
      unloadDriver(driver);
    }
    store.clearAll();
  }

  /**
   * Unloads the driver, along with its {@link ClassLoader} and closing its jar file.
   */
  public void unloadDriver(DatabaseDriver installedDriver) throws SQLException, IOException {
    // Deregister driver with DriverManager.
    for (Driver driver : Collections.list(DriverManager.getDrivers())) {
      if (driver instanceof DriverWrapper &&
          ((DriverWrapper) driver).isDriverClass(installedDriver.getClassName())) {
        DriverManager.deregisterDriver(driver);
      }
    }

    // A loader that fails to close is logged and skipped, so the remaining loaders and the stored
    // jars are still cleaned up.
    for (URLClassLoader loader : driverLoaders.get(installedDriver)) {
      try {
        loader.close();
      } catch (Exception e) {
        Logger.warn(e);
      }
    }
    driverLoaders.removeAll(installedDriver);

    store.clearDriver(installedDriver);
  }
}
