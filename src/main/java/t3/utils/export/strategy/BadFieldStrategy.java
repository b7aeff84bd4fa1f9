package t3.utils.export.strategy;

import java.util.function.Consumer;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.ui.ExportSkipException;
import t3.utils.export.ui.ExportValueException;
import t3.veltavio.settings.AliasedFieldDescriptor;

/**
 * What a row-to-document conversion does with a column value that cannot be converted to the
 * field's type.
 */
public enum BadFieldStrategy {

    NULL("Set the field to null"),
    SKIP_FIELD("Leave the field out of the document"),
    SKIP_DOCUMENT("Skip the whole document"),
    ABORT("Stop the import");

    private final String userFriendlyDescription;

    BadFieldStrategy(String userFriendlyDescription) {
        this.userFriendlyDescription = userFriendlyDescription;
    }

    public String getUserFriendlyDescription() {
        return this.userFriendlyDescription;
    }

    /**
     * Applies this strategy to a column whose value failed to convert.
     *
     * @param fields receives the field to put into the document, if any
     * @param field the field the column maps to
     * @param columnName name of the SQL column
     * @param error the conversion failure
     * @throws ExportSkipException when the row is to be skipped
     * @throws ExportValueException when the conversion must stop
     */
    public void handleBadField(Consumer<DocumentField> fields, AliasedFieldDescriptor field, String columnName,
                               Exception error) throws ExportSkipException, ExportValueException {
        // There is no default branch, so a constant added later would do nothing, like SKIP_FIELD.
        switch (this) {
            case NULL:
                // The field keeps its mapped name with a NULL type, so the document still holds
                // the key.
                fields.accept(new DocumentField(field.getName(), FieldType.NULL, null));
                break;
            // Nothing is handed to fields, so the document simply lacks this key.
            case SKIP_FIELD:
                break;
            case SKIP_DOCUMENT:
                // The failure travels as the cause; the message names only the column and the
                // target type.
                throw new ExportSkipException(String.format("Row skipped: column '%s' cannot be converted to %s",
                        columnName, field.getType()), error);
            case ABORT:
                // error.getMessage() is read here, so ABORT needs a non-null error, unlike the
                // other strategies.
                throw new ExportValueException(String.format("Column '%s' cannot be converted to %s: %s",
                        columnName, field.getType(), error.getMessage()), error);
        }
    }
}
