/*
 * Calls compareSelected on the owning document pair panel for each selection event, ignoring the
 * event itself.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshPanelListener extends SelectionAdapter {

    RefreshPanelListener(DocumentPairPanel owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.compareSelected();
    }

    final DocumentPairPanel owner;
}
