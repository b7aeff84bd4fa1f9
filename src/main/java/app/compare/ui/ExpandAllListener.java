/*
 * Selection handler that asks the holder's container to expand its items through expandAll2, then
 * logs the action at debug level.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class ExpandAllListener extends SelectionAdapter {

    ExpandAllListener(final SyncViewHolder view) {
        this.holder = view;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        holder.container.expandAll2();
        Logger.debug("All expanded");
    }

    final SyncViewHolder holder;
}
