/*
 * Subclass of ExportException that takes a message and a cause.
 */
package t3.utils.export.ui;

public class ExportLoadException extends ExportException {

    public ExportLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
