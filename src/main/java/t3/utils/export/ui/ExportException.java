/*
 * Checked exception for export failures, carrying a message and cause.
 */
package t3.utils.export.ui;

public class ExportException extends Exception {

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
