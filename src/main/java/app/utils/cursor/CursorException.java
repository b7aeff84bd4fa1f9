/*
 * Unchecked error that BaseCursor.run passes straight to its listener's onError.
 */
package app.utils.cursor;

public class CursorException extends RuntimeException {

    public CursorException(String message, Throwable cause) {
        super(message, cause);
    }
}
