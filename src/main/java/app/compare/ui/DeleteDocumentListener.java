package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Deletes the focused document of the container on selection.
 */
class DeleteDocumentListener extends SelectionAdapter {

    DeleteDocumentListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(SelectionEvent e) {
        // In the container, onExpand is the delete action: it asks for confirmation, then deletes
        // the focused document.
        holder.container.onExpand();
    }
    final SyncViewHolder holder;

}
