package t3.utils.export.ui;

/**
 * A row that cannot be read into a document.
 */
public class ExportParseException extends ExportLoadException {

    /**
     * This has the same shape as the other ExportLoadException subclasses; callers tell them apart
     * only by type.
     */
    public ExportParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
