/*
 * Handles the partial-index checkbox: turning partial on while sparse is selected is refused with
 * a warning; otherwise it updates the panel's enablement and the index's partial filter, then
 * notifies the controller.
 */
package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.index.model.IndexDefinition;
import t3.utils.gui.dialogs.MessageDialogs;

class PartialIndexListener extends SelectionAdapter {
	final IndexOptionsPanel formPanel;
	final Composite parent;
	final IndexDefinition index;
	final PartialFilterPanel optionsPanel;

	PartialIndexListener(final PartialFilterPanel optionsPanel, final IndexOptionsPanel formPanel, final Composite parent, final IndexDefinition index) {
		this.optionsPanel = optionsPanel;
		this.formPanel = formPanel;
		this.parent = parent;
		this.index = index;
	}

	@Override
	public void widgetSelected(final SelectionEvent evt) {
		// The selection is already changed when this runs, so a box that was just ticked is
		// unticked again and the index is left unchanged.
		if (formPanel.getSparseButton().getSelection() && optionsPanel.partialCheckbox.getSelection()) {
			optionsPanel.partialCheckbox.setSelection(false);
			MessageDialogs.showWarning(parent.getShell(), "Partial Index", "You also have the \"sparse index\" option selected.\n\nPlease note that you cannot combine sparse and partial indexes.");
		} else {
			optionsPanel.updateEnablement();
			// Unticking clears the filter to null; ticking stores whatever parseFilter(false)
			// returns.
			index.setPartialFilterExpression(optionsPanel.partialCheckbox.getSelection() ? optionsPanel.parseFilter(false) : null);
			formPanel.getController().notifyInfoChanged();
		}
	}
}
