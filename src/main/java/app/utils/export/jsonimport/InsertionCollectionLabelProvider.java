/*
 * Shows an import target's collection name as cell text, and a tooltip naming that collection with
 * a double-click hint.
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class InsertionCollectionLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        ImportTarget importTarget = (ImportTarget) element;
        return importTarget.getCollection();
    }

    @Override
    public String getToolTipText(Object element) {
        ImportTarget importTarget = (ImportTarget) element;
        return "Will be inserted in collection '" + importTarget.getCollection() + "'" + "\n\n" + "Double-click to change";
    }
}
