/*
 * Keeps one subdirectory of jar files per supported database driver under a base directory.
 * installJar empties the driver's subdirectory and copies the given jar in. listJars returns a
 * system jar set by policy, if it exists, followed by that subdirectory's files. The clear methods
 * either empty one subdirectory or delete the whole base directory. Drivers other than the six
 * mapped enum constants get UnsupportedOperationException.
 */
package app.veltavio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

import t3.utils.registry.RegistryPolicy;

class DriverFileStore {

  private final Path directory;

  public DriverFileStore(Path directory) {
    this.directory = directory;
  }

  public void installJar(DatabaseDriver driver, Path jar) throws IOException {
    Path otherJars = driverDirectory(driver);

    // Delete all existing jars
    FileUtils.deleteDirectory(otherJars.toFile());

    // Copy specified jar
    Files.createDirectories(otherJars);
    FileUtils.copyFileToDirectory(jar.toFile(), otherJars.toFile());
  }

  /**
   * Get the policy key that holds the path to a system-provided jar file, or null if there is none.
   */
  private String systemDriverPath(String driverClass) {
    if ("oracle.jdbc.OracleDriver".equals(driverClass)) {
      return "OracleJDBCDriverPath";
    }
    return null;
  }

  public List<Path> listJars(DatabaseDriver driver) throws IOException {
    List<Path> jars = new LinkedList<>();

    // Only the Oracle driver class maps to a policy key in systemDriverPath, so for other drivers
    // the lookup gets no key, and a null result skips the system jar.
    String systemPath = RegistryPolicy.getPolicyString(systemDriverPath(driver.getClassName()));
    if (systemPath != null) {
      Path p = Paths.get(systemPath);
      // A configured path that does not exist on disk is ignored rather than reported.
      if (Files.exists(p)) {
        jars.add(p);
      }
    }

    Path otherJars = driverDirectory(driver);
    if (Files.exists(otherJars)) {
      // try-with-resources closes the Files.list stream. A read failure while collecting arrives
      // as UncheckedIOException and is unwrapped, so callers see the declared IOException.
      try (var files = Files.list(otherJars)) {
        jars.addAll(files.collect(Collectors.toList()));
      } catch (UncheckedIOException e) {
        throw e.getCause(); // Rethrow as IOException
      }
    }

    return jars;
  }

  public void clearDriver(DatabaseDriver installedDriver) throws IOException {
    Path driverPath = driverDirectory(installedDriver);
    if (Files.exists(driverPath)) {
      // cleanDirectory keeps the driver's folder and removes only its contents, unlike installJar
      // and clearAll, which delete directories.
      FileUtils.cleanDirectory(driverPath.toFile());
    }
  }

  public void clearAll() throws IOException {
    FileUtils.deleteDirectory(directory.toFile());
  }

  private Path driverDirectory(DatabaseDriver driver) {
    String dirName;
    switch (driver) {
      case MYSQL_DRIVER:
        dirName = "mysql";
        break;
      case MSSQL_DRIVER:
        dirName = "mssql";
        break;
      case ORACLE_DRIVER:
        dirName = "oracle";
        break;
      case POSTGRE_DRIVER:
        dirName = "postgres";
        break;
      case DB2_DRIVER:
        dirName = "db2";
        break;
      case SYBASE:
        dirName = "sybase";
        break;
      default:
        throw new UnsupportedOperationException();
    }
    return directory.resolve(dirName);
  }
}
