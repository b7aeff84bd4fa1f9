/*
 * Checkbox listener for the index editor. It copies the background checkbox into the working
 * index, then updates the apply button.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Updates properties from checkbox states. */
class IndexFilterSelectionListener extends SelectionAdapter {

	final IndexEditDialog owner;

	IndexFilterSelectionListener(IndexEditDialog owner) {

		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// This is copied before the change check so that hasChanges sees the new value. While a
		// build runs, the enable step is skipped.
		owner.workingIndex.setBackground(owner.createInBackgroundButton.getSelection());

		if (!owner.building) {
			owner.applyButton.setEnabled(owner.applyButton.getEnabled() || owner.hasChanges());
		}

		owner.updateApplyButton();
	}
}
