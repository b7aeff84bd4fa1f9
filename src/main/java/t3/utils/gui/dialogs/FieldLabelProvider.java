/*
 * Gives the label text for a tree column: a DocumentField shows its name passed through the Java
 * string escaper, and any other element shows an empty string.
 */
package t3.utils.gui.dialogs;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.DocumentField;
import t3.utils.datefilter.StringEscaper;

class FieldLabelProvider extends ColumnImageProvider {

    final KeymapPanelBase owner;

    FieldLabelProvider(KeymapPanelBase k) {
        owner = k;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentField) {
            // Escaping keeps control characters in a field name from breaking the one-line label.
            return StringEscaper.JAVA_ESCAPER.escape(((DocumentField) element).getName());
        }

        return "";
    }
}
