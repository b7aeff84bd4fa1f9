/*
 * Calls the owning GridFS view tab's showEmptyState on each selection of its widget and keeps no
 * state of its own.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmptyStateListener extends SelectionAdapter {
    final GridFsViewTab owner;
    EmptyStateListener(GridFsViewTab owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.showEmptyState(); }
}
