/*
 * Handles choosing to hide the incremental execution options. For a new export it asks for
 * confirmation first, and restores the show option if the user declines. Otherwise it hides them
 * directly.
 */
package t3.utils.export.tab;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.MessageDialogs;

class IncrementalToggleListener extends SelectionAdapter {
	final ExportSettingsDialog dialog;
	final Button hideButton;
	final Button showButton;
	IncrementalToggleListener(ExportSettingsDialog dialog, Button hideButton, Button showButton) {
		this.dialog = dialog;
		this.hideButton = hideButton;
		this.showButton = showButton;
	}
	
	public void widgetSelected(SelectionEvent event) {
		// Radio buttons also fire selection for the button losing selection, so the handler only
		// acts when hide is now the selected one.
		if(!hideButton.getSelection())
			return;
		
		if(dialog.forNewExport) {
			if(MessageDialogs.confirmWithLabel(dialog.getShell(),
					"Hide Incremental Execution",
					"Some of your export units have Incremental Execution configured. Hiding Incremental Execution will disable any existing unit configuration.\n\nWould you like to continue?",
					IDialogConstants.OK_LABEL)) {
				dialog.showIncrementalExecutionOptions = false;
			} else {
				// Declining reverts both radio buttons by hand so the UI matches the restored
				// flag.
				dialog.showIncrementalExecutionOptions = true;
				hideButton.setSelection(false);
				showButton.setSelection(true);
			}
		} else {
			dialog.showIncrementalExecutionOptions = false;
		}
	}
	
}
