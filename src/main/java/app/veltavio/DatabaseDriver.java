/*
 * Describes the JDBC drivers the program can connect with: a display name, the driver class,
 * whether it ships with the application and, for those that don't, a download page and jar file
 * name. checkAvailable probes a bundled driver by loading its class. It hands any other driver to
 * UserDriverRegistry and treats an IOException there as unavailable. The jar file name is the one
 * mutable field, so a value set on a constant is seen by every later caller in the process.
 */
package app.veltavio;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public enum DatabaseDriver {
    /**
     * Bundled drivers pass null for the download page and the jar name.
     */
    MYSQL_DRIVER("MariaDB JDBC Driver",
            "org.mariadb.jdbc.Driver",
            true, null, null),
    MSSQL_DRIVER("MSSQL JDBC Driver",
            "com.microsoft.sqlserver.jdbc.SQLServerDriver",
            true, null, null),
    ORACLE_DRIVER("Oracle JDBC Driver",
            "oracle.jdbc.OracleDriver",
            false,
            "https://www.oracle.com/technetwork/database/application-development/jdbc/downloads/index.html",
            "ojdbc8.jar"),
    POSTGRE_DRIVER("PostgreSQL JDBC Driver",
            "org.postgresql.Driver",
            true, null, null),
    SYBASE("Sybase JDBC Driver",
            "com.sybase.jdbc4.jdbc.SybDriver",
            false,
            "https://developers.sap.com/trials-downloads.html?search=jdbc",
            "jconn4.jar"),
    DB2_DRIVER("IBM DB2 JDBC Driver",
            "com.ibm.db2.jcc.DB2Driver",
            false,
            "https://www.ibm.com/support/pages/node/387577",
            "db2jcc4.jar");

    private final String displayName;
    private final String className;
    private final boolean isBundled;
    private final String downloadPage;
    /**
     * Not final, unlike the other fields, so setJarFileName can replace it after the constant is
     * built.
     */
    private String jarFileName;

    DatabaseDriver(String displayName, String className, boolean isBundled, String downloadPage, String jarFileName) {
        this.displayName = displayName;
        this.className = className;
        this.isBundled = isBundled;
        this.downloadPage = downloadPage;
        this.jarFileName = jarFileName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isBundled() {
        return isBundled;
    }

    public boolean checkAvailable() {
        if (!isBundled) {
            try {
                return UserDriverRegistry.getInstance().loadDriver(this);
            } catch (IOException e) {
                Logger.error(e);
                return false;
            }
        } else {
            try {
                // Loading the class is the whole check; any exception, such as
                // ClassNotFoundException, means unavailable.
                Class.forName(className);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public String getJarFileName() {
        return jarFileName;
    }

    public void setJarFileName(String jarFileName) {
        this.jarFileName = jarFileName;
    }
}
