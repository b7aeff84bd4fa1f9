package t3.utils.export.ui;

/**
 * A column value that cannot be converted; the conversion stops.
 */
public class ExportValueException extends ExportLoadException {

    /**
     * BadFieldStrategy.ABORT throws this, with the cause's message already in the text.
     */
    public ExportValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
