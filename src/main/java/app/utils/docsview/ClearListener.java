/*
 * Menu selection listener that forwards each selection event to its owner's onEditField, ignoring
 * the event's own details.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearListener extends SelectionAdapter {
    final DocumentViewBase owner;

    ClearListener(DocumentViewBase owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        this.owner.onEditField();
    }
}
