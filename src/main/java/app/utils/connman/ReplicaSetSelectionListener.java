package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.widgets.SwtUtils;

/**
 * "Always enable history" radio: enables the history and its record options.
 */
class ReplicaSetSelectionListener extends SelectionAdapter {

	final ConnectionDialog dialog;
	final Button radioButton;

	ReplicaSetSelectionListener(ConnectionDialog dialog, Button radioButton) {
		this.dialog = dialog;
		this.radioButton = radioButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only a selecting event enables the options; deselection leaves them as they are. The
		// save button is re-checked either way.
		if (radioButton.getSelection()) {
			dialog.historyOptions.enable();
			SwtUtils.setEnabledRecursive(dialog.historyOptionsPanel, true);
		}
		dialog.updateSaveButton();
	}
}
