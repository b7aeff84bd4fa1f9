/*
 * Supplies the text for a tree column: a DocumentField shows its name and any other element shows
 * an empty string. The instanceof check means non-field elements never reach the cast.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class CollectionNameLabelProvider extends ColumnLabelProvider {
    final ChangeSourceDialog owner;

    CollectionNameLabelProvider(ChangeSourceDialog owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentField) {
            DocumentField field = (DocumentField) element;
            return field.getName();
        } else {
            return "";
        }
    }
}
