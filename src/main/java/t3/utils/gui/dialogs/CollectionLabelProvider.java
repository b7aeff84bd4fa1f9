/*
 * Labels each element with its toString passed through StringEscaper.JAVA_ESCAPER, and gives null
 * elements an empty label.
 */
package t3.utils.gui.dialogs;

import app.utils.docsview.ColumnImageProvider;
import t3.utils.datefilter.StringEscaper;

class CollectionLabelProvider extends ColumnImageProvider {

    final CollectionPickerDialog owner;

    CollectionLabelProvider(CollectionPickerDialog owner) {
        super();
        this.owner = owner;
    }

    public String getText(Object element) {
        if (element == null) {
            return "";
        } else {
            return StringEscaper.JAVA_ESCAPER.escape(element.toString());
        }
    }
}
