package t3.eldanex.gui.actions;

/**
 *  Unchecked exception carrying a message and an optional cause.
 */
public class AppRuntimeException extends RuntimeException {

    /**
     * Creates the exception with the message and no cause.
     */
    public AppRuntimeException(String message) {
        this(message, null);
    }

    /**
     * The cause's message becomes this exception's message; the cause must not be null.
     */
    public AppRuntimeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public AppRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
