package app.utils;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.export.ExportFormat;

/**
 * Formats, parses and converts the values of document fields for display and editing.
 */
public interface FieldValueHandler {

    ValueConverter getDefaultConverter();

    ValueConverter getConverterFor(ExportFormat format);

    FieldType typeOf(Object value);

    /** A fresh default value of the given type. */
    Object createValue(FieldType type);

    /** True if a field of this name may be edited in place as the given type. */
    boolean isCompatible(String name, FieldType type);

    FieldType[] getSupportedTypes();

    String getEditValue(DocumentField field);

    String getDisplayValue(DocumentField field);

    String formatNodeValue(DocumentField field);

    String format(Object value, boolean detailed);

    String getDefaultTypeName();

    Object convertValue(FieldType sourceType, Object oldValue, FieldType targetType);

    Object getRawValue(DocumentField field);

    String formatEmpty(Object value);

    boolean isEditable(DocumentField documentField);

    /* Shorter forms of the operations above. */

    default String formatForDisplay(Object value) {
        // Both shortcuts use the non-detailed format; formatForDisplay and formatValue give the
        // same text.
        return format(value, false);
    }

    default String formatValue(Object value) {
        return format(value, false);
    }

    /**
     * An id is shown in its display form, not its edit form.
     */
    default String formatId(DocumentField idField) {
        return getDisplayValue(idField);
    }

    default Object defaultValue(FieldType type) {
        // A fresh value on each call, as createValue promises, so callers may change it.
        return createValue(type);
    }

    default ValueConverter getFormatter() {
        // The default converter, never a format-specific one.
        return getDefaultConverter();
    }
}
