/*
 * Passes the record-update button's current selection to
 * CollectionHistoryPanel.setRecordUpdateEnabled whenever the listened widget is selected.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SpinnerSelectionForwarder extends SelectionAdapter {
	final CollectionHistoryPanel owner;

	SpinnerSelectionForwarder(CollectionHistoryPanel panel) {
		owner = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
        owner.setRecordUpdateEnabled(owner.recordUpdateButton.getSelection());
	}
}
