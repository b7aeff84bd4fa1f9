/*
 * Checked exception that carries only a message string to its caller.
 */
package app.eldanex.gui;

public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
