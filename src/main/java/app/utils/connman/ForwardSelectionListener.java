/*
 * Calls importFromClipboard on the owning ImportDialog for every selection event. The event itself
 * is ignored.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardSelectionListener extends SelectionAdapter {

    final ImportDialog owner;

    ForwardSelectionListener(ImportDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        owner.importFromClipboard();
    }
}
