package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection adapter that edits the value of the container's focused field.
 */
class MarkSelectionListener extends SelectionAdapter {

    final SyncViewHolder host;

    MarkSelectionListener(SyncViewHolder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.host.container.onFilter();
    }

}
