package app.cyretor;

/**
 * Thrown when an option is requested that the tool's executable does not list in its help output.
 */
public class UnsupportedOptionException extends ToolException {

    /**
     * The message reads, e.g., "Option --gzip is not supported by mongodump".
     */
    public UnsupportedOptionException(String flag, String executable) {
        super("Option " + flag + " is not supported by " + executable);
    }
}
