/*
 * Refreshes the owning document view right away whenever the watched control gains focus, ignoring
 * the event's details.
 */
package app.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class OwnerFocusGainedListener extends FocusAdapter {

    final DocumentViewBase owner;

    OwnerFocusGainedListener(DocumentViewBase controller) {
        this.owner = controller;
    }

    @Override
    public void focusGained(FocusEvent event) {
        this.owner.refreshNow();
    }
}
