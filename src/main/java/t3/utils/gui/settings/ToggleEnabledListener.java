/*
 * Mirrors the size-limit button into CollectionHistoryPanel. On selection, it stores the button's
 * state in sizeLimitEnabled and enables the size spinner and unit combo only while the button is
 * selected.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnabledListener extends SelectionAdapter {

	final CollectionHistoryPanel owner;

	ToggleEnabledListener(CollectionHistoryPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
        owner.sizeLimitEnabled = owner.sizeLimitButton.getSelection();
        owner.sizeLimitSpinner.setEnabled(owner.sizeLimitButton.getSelection());
        owner.sizeUnitCombo.setEnabled(owner.sizeLimitButton.getSelection());
	}
}
