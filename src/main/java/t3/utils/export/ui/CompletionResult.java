/*
 * Export exception whose message is the given text prefixed with "Omit document, error: ".
 */
package t3.utils.export.ui;

public class CompletionResult extends ExportException {
    public CompletionResult(String message, Throwable cause) {
        super("Omit document, error: " + message, cause);
    }
}
