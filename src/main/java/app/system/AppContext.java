/*
 * Static registry for three services (environment, file access and URL reader), filled with
 * defaults when the class loads. Each setter replaces one service for every later caller, and
 * initDefaults puts all three back.
 */
package app.system;

public class AppContext {

    private static Environment environment;
    private static FileAccess fileAccess;
    private static UrlReader urlReader;

    static {
        initDefaults();
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static FileAccess getFileAccess() {
        return fileAccess;
    }

    public static UrlReader getUrlReader() {
        return urlReader;
    }

    /**
     * Returns the same object as getEnvironment and getInstance, just as fileOperations returns
     * the same object as getFileAccess.
     */
    public static Environment environment() {
        return environment;
    }

    /** The environment, for the callers that ask for an instance. */
    public static Environment getInstance() {
        return environment;
    }

    public static FileAccess fileOperations() {
        return fileAccess;
    }

    public static void setEnvironment(final Environment environment) {
        AppContext.environment = environment;
    }

    public static void setFileAccess(final FileAccess fileAccess) {
        AppContext.fileAccess = fileAccess;
    }

    public static void setUrlReader(final UrlReader urlReader) {
        AppContext.urlReader = urlReader;
    }

    public static void initDefaults() {
        environment = new SystemEnvironment();
        fileAccess = new DefaultFileAccess();
        urlReader = new QueryPanel();
    }

}
