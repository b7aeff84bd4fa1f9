package t3.utils.export.ui;

/**
 * A row that is left out of the conversion; the reader moves on to the next row.
 */
public class ExportSkipException extends ExportLoadException {

    /**
     * BadFieldStrategy.SKIP_DOCUMENT throws this with the conversion error as the cause.
     */
    public ExportSkipException(String message, Throwable cause) {
        super(message, cause);
    }
}
