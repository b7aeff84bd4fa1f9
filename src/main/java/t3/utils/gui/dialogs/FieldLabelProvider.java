package t3.utils.gui.dialogs;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.DocumentField;
import t3.utils.text.Escapers;

/**
 * Shows field names through JAVA_ESCAPER. Any element that is not a DocumentField shows as an
 * empty string.
 */
class FieldLabelProvider extends ColumnImageProvider {

    final KeymapPanelBase owner;

    FieldLabelProvider(KeymapPanelBase k) {
        owner = k;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentField) {
            return Escapers.JAVA_ESCAPER.escape(((DocumentField) element).getName());
        }

        return "";
    }
}
