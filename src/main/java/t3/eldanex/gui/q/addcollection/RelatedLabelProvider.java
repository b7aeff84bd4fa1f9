/*
 * Labels related-collection rows as "collection@database", for example "orders@sales", and shows
 * the row without a connection id as "None".
 */
package t3.eldanex.gui.q.addcollection;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.reschema.CollectionRef;

class RelatedLabelProvider extends ColumnLabelProvider {

    final RelatedCollectionPage page;

    RelatedLabelProvider(RelatedCollectionPage page) {
        super();
        this.page = page;
    }

    @Override
    public String getText(Object element) {
        CollectionRef reference = (CollectionRef) element;
        // A null connection id marks the "None" sentinel row that RelatedCollectionPage puts
        // first.
        if (reference.getConnectionId() == null) {
            return "None";
        }
        return reference.getCollection() + "@" + reference.getDatabase();
    }
}
