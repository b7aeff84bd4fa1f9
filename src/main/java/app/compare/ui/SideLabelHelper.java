/*
 * Returns the value handler's edit text for a document field, or an empty string for other
 * elements and for both one-sided placeholder states; a null state is not in that set, so it still
 * reaches the handler.
 */
package app.compare.ui;

import java.util.EnumSet;

import app.utils.FieldValueHandler;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;

public class SideLabelHelper {
    public static String labelFor(Object element, FieldValueHandler valueEditor) {
        if (element instanceof DocumentField) {
            if (!EnumSet.of(DiffState.SOURCE_ONLY_TARGET_SIDE,DiffState.TARGET_ONLY_SOURCE_SIDE).contains(((DocumentField) element).getDiffState())) {
                return valueEditor.getEditValue((DocumentField) element);
            }
        }
        return "";
    }
}
