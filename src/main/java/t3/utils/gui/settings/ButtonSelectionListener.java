/*
 * Forwards each selection of the owner panel's history-enable checkbox to setHistoryEnabled,
 * passing the checkbox's current checked state so the panel follows it.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionListener extends SelectionAdapter {
    final CollectionHistoryPanel owner;

    ButtonSelectionListener(final CollectionHistoryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        owner.setHistoryEnabled(owner.enableHistoryButton.getSelection());
    }
}
