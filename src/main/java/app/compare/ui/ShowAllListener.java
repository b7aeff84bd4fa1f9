/*
 * Forwards each selection to onRemoveField on the container reached through the holder; nothing in
 * the event is read.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the container's remove-field handler on selection.
 */
class ShowAllListener extends SelectionAdapter {

    ShowAllListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(SelectionEvent e) {
        holder.container.onRemoveField();
    }


    final SyncViewHolder holder;

}
