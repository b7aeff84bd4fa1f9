/*
 * Labels an import target row by its wizard's display string. The tooltip adds the destination as
 * database.collection and the insertion mode; for example, database "shop" and collection "orders"
 * show "Import in 'shop.orders'".
 */
package app.utils.export.jsonimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ImportTargetLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        ImportTarget importTarget = (ImportTarget)element;
        return importTarget.getWizard().toDisplayString();
    }

    @Override
    public String getToolTipText(Object element) {
        ImportTarget importTarget = (ImportTarget)element;
        return importTarget.getWizard().toDisplayString() + "\n\n" + "Import in '" + importTarget.getDatabase() + "." + importTarget.getCollection() + "'" + "\n\n" + "Insertion mode: " + importTarget.getInsertionMode();
    }
}
