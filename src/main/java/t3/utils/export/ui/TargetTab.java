/*
 * Export exception whose message is the given text prefixed with "Empty document, error: ".
 */
package t3.utils.export.ui;

public class TargetTab extends ExportException {
    public TargetTab(String message, Throwable cause) {
        super("Empty document, error: " + message, cause);
    }
}
