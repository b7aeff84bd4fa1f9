package app.utils;

/**
 * Plain holder of startup options whose fields begin false, zero or null.
 */
public class StartupSettings {

    // Assign defaults
    public boolean useSsl = false;
    public boolean autoConnect = false;
    public boolean verbose = false;
    public int retryCount = 0;
    public String hostName;
}
