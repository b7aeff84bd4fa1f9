package t3.utils.export.ui;

/**
 * A row that yields an empty document.
 */
public class ExportEmptyException extends ExportLoadException {

    /**
     * Only a message-and-cause constructor exists, so every throw site must pass both.
     */
    public ExportEmptyException(String message, Throwable cause) {
        super(message, cause);
    }
}
