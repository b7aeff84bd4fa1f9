package app.utils;

import java.util.Set;

import app.utils.document.DocumentField;

/**
 * Field path helpers; see {@link DocumentHelper}.
 */
public final class DocumentFieldUtil {

    private DocumentFieldUtil() {
    }

    /** For a document: the paths of all its fields; for a field: its path and those below it. */
    public static Set<String> fieldPaths(DocumentField field) {
        return DocumentHelper.fieldPaths(field);
    }
}
