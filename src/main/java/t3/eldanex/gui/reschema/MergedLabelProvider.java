/*
 * Column label provider that labels document fields by name and notes any entry for their path in
 * the panel's fieldRenames map.
 */
package t3.eldanex.gui.reschema;

import app.utils.docsview.ColumnImageProvider;
import app.utils.document.DocumentField;

class MergedLabelProvider extends ColumnImageProvider {
    final ReschemaPanel controller;

    MergedLabelProvider(ReschemaPanel controller) {
        this.controller = controller;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof DocumentField) {
            DocumentField node = (DocumentField) element;
            String basic = node.getName();
            // For example, a field named "age" whose path maps to "years" shows as "age (merged
            // with years)". Any element that is not a DocumentField shows an empty string.
            if (controller.fieldRenames.containsKey(node.getPath())) {
                String gram = controller.fieldRenames.get(node.getPath());
                basic += " (merged with " + gram + ")";
            }
            return basic;
        }
        return "";
    }

}
