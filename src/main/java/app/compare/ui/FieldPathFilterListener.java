/*
 * On selection, calls onAdd on the holder's container with FIELD_PATH, the same hook
 * ValueAsTextListener drives with VALUE_AS_TEXT.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

class FieldPathFilterListener extends SelectionAdapter {

    FieldPathFilterListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(SelectionEvent e) {
        holder.container.onAdd(ValueDisplayMode.FIELD_PATH);
    }
    final SyncViewHolder holder;

}
