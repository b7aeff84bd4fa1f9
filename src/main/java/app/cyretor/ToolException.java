package app.cyretor;

/**
 * Thrown when a MongoDB command-line tool cannot be prepared or started (unsupported version,
 * unsupported option, failure to launch the process ...).
 */
public class ToolException extends RuntimeException {

    /**
     * Unchecked, so the methods that start a tool need not declare it.
     */
    public ToolException(String message) {
        super(message);
    }

    public ToolException(String message, Throwable cause) {
        super(message, cause);
    }
}
