/*
 * Column label showing each row's record length as a formatted byte size. The element must be a
 * ConflictRow, or the cast throws.
 */
package app.collection.history.ui;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.TextUtils2;

class IdLabelProvider extends ColumnLabelProvider {
        final CollectionHistoryTab tab;

        IdLabelProvider(CollectionHistoryTab tab) {
            this.tab = tab;
        }


        @Override
        public String getText(Object element) {
            ConflictRow s = (ConflictRow) element;
            return TextUtils2.formatBytes(Long.valueOf(s.document.getLength()));
        }
    }
