/*
 * Gives the label text for a column: a DocumentField shows its full path, and null or any other
 * element shows an empty string.
 */
package t3.utils.gui.dialogs;

import static java.util.Objects.isNull;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentField;

class NameLabelProvider extends ColumnLabelProvider {

    final FieldChooserDialog target;

    NameLabelProvider(FieldChooserDialog target) {
        this.target = target;
    }

    @Override
    public String getText(Object element) {
        if (isNull(element) || !(element instanceof DocumentField)) {
            return "";
        }

        DocumentField df = ((DocumentField) element);
        // The path is shown rather than the bare name, so fields with the same name under
        // different parents can be told apart.
        return df.getPath();
    }
}
