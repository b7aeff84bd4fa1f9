package t3.utils.export.strategy;

import java.util.function.Consumer;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.veltavio.settings.AliasedFieldDescriptor;

/**
 * What a row-to-document conversion does with a SQL column whose value is NULL.
 */
public enum NullFieldStrategy {

    NULL("Insert the field with a null value"),
    SKIP_FIELD("Leave the field out of the document");

    private final String userFriendlyDescription;

    NullFieldStrategy(String userFriendlyDescription) {
        this.userFriendlyDescription = userFriendlyDescription;
    }

    public String getUserFriendlyDescription() {
        return this.userFriendlyDescription;
    }

    /**
     * Hands the field for a NULL column to the document being built, or nothing when the field is
     * left out.
     */
    public void process(AliasedFieldDescriptor field, Consumer<DocumentField> fields) {
        // SKIP_FIELD hands nothing to fields, so the document lacks the key instead of holding
        // null.
        if (this == NULL) {
            // This is the same null field as BadFieldStrategy.NULL, named after the descriptor
            // rather than the SQL column.
            fields.accept(new DocumentField(field.getName(), FieldType.NULL, null));
        }
    }
}
