/*
 * Copies the custom-collation checkbox state into the owner, then updates field enablement, saves
 * the owner's state, notifies document listeners and marks the change as a user edit.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRefreshListener extends SelectionAdapter {
	final CollationOptionsComposite owner;

	SelectionRefreshListener(CollationOptionsComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Reading the selection of a disposed SWT widget throws, so late events are ignored.
		if (this.owner.customCollationCheckbox.isDisposed()) {
			return;
		}
		owner.useCustomCollation = this.owner.customCollationCheckbox.getSelection();
		this.owner.updateFieldsEnabled();
		owner.saveOwnState();
		owner.notifyDocumentListeners();
		owner.markUserEdited();
	}
}
