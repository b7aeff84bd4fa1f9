/*
 * Supplies viewer rows by copying the input List into an array; any input that is not a List fails
 * with ClassCastException.
 */
package app.collection.history.ui;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

class ListContentProvider implements IStructuredContentProvider {
        final CollectionHistoryTab tab;

        ListContentProvider(CollectionHistoryTab tab) {
            this.tab = tab;
        }

        @Override
        public Object[] getElements(Object input) {
            return ((List) input).toArray();
        }
    }
