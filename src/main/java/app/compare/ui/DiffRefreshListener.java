/*
 * Refreshes the owning document compare panel whenever the widget it listens to is selected.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DiffRefreshListener extends SelectionAdapter {

    public void widgetSelected(SelectionEvent arg0) {
        owner.refresh();
    }

    DiffRefreshListener(DocumentComparePanel owner) {
        this.owner = owner;
    }

    final DocumentComparePanel owner;

}
