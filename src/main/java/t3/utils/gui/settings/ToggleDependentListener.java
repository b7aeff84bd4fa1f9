/*
 * On selection, records the purge button's checked state in the owning panel and enables or
 * disables the purge amount and unit combos to match, so they can be used only while purging is
 * on.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleDependentListener extends SelectionAdapter {
	final CollectionHistoryPanel owner;

	ToggleDependentListener(CollectionHistoryPanel collectionHistoryPanel) {
		owner = collectionHistoryPanel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.purgeEnabled = owner.purgeButton.getSelection();
		owner.purgeAmountCombo.setEnabled(owner.purgeButton.getSelection());
		owner.purgeUnitCombo.setEnabled(owner.purgeButton.getSelection());
	}
}
