/*
 * On selection, passes the current checked state of the owning panel's record deletion button to
 * setRecordDeletionEnabled, keeping the panel's setting in step with the button.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ForwardSelectionListener extends SelectionAdapter {
	final CollectionHistoryPanel owner;

	ForwardSelectionListener(CollectionHistoryPanel collectionHistoryPanel) {
		owner = collectionHistoryPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.setRecordDeletionEnabled(owner.recordDeletionButton.getSelection());
	}
}
