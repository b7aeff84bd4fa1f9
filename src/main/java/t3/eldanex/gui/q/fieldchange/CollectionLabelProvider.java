/*
 * Labels each CollectionRef row in the related-collection table as "collection@database". A
 * reference with a null connection id shows "None", which is how RelatedCollectionDialog's
 * placeholder row appears.
 */
package t3.eldanex.gui.q.fieldchange;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.reschema.CollectionRef;

class CollectionLabelProvider extends ColumnLabelProvider {
    final RelatedCollectionDialog dialog;

    CollectionLabelProvider(RelatedCollectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getText(Object element) {
        CollectionRef ref = (CollectionRef) element;
        if (ref.getConnectionId() == null) {
            return "None";
        } else {
            return ref.getCollection() + "@" + ref.getDatabase();
        }
    }
}
