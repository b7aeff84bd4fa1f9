/*
 * On selection, calls onAdd on the holder's container with VALUE_AS_TEXT, the counterpart of
 * FieldPathFilterListener's FIELD_PATH call.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

class ValueAsTextListener extends SelectionAdapter {

    ValueAsTextListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(SelectionEvent e) {
        holder.container.onAdd(ValueDisplayMode.VALUE_AS_TEXT);
    }
    final SyncViewHolder holder;

}
