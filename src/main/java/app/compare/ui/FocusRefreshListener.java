/*
 * Calls the owning panel's onDetach each time the control it is attached to gains focus.
 */
package app.compare.ui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {

    final DocumentComparePanel owner;

    FocusRefreshListener(DocumentComparePanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.onDetach();
    }

}
