/*
 * Unchecked exception for a failed operation, carrying a message and optionally its cause.
 */
package app.utils.docsview;

public class OperationException extends RuntimeException {

    public OperationException(final String message) {
        super(message);
    }

    public OperationException(final String message, final Throwable e) {
        super(message, e);
    }

}
