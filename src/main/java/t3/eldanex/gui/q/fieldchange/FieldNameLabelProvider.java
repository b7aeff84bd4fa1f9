package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

/**
 * Shows a field's name in the selector tree; other elements get an empty label.
 */
class FieldNameLabelProvider extends ColumnLabelProvider {
    final DialogOwner owner;

    FieldNameLabelProvider(DialogOwner owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentField) {
            return ((DocumentField) element).getName();
        }
        // Empty rather than null, so a non-field element shows as a blank row.
        return "";
    }
}
