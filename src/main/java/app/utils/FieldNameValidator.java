package app.utils;

import java.util.List;

/**
 * Checks a document field name; the messages are those of {@link NameValidator#validateFieldName}
 * (empty list = valid).
 */
public final class FieldNameValidator {

    private FieldNameValidator() {
    }

    @SuppressWarnings("unchecked")
    public static List<String> validateFieldName(String name, String prefix) {
        return NameValidator.validateFieldName(name, prefix);
    }

    public static boolean isValid(String name) {
        return validateFieldName(name, "").isEmpty();
    }
}
