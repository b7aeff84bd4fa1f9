package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Selection listener for the replace radio of NameInputPanel. When its button becomes selected, it
 * sets the dialog's copyMode to REPLACE_TARGET and enables OK whatever the name field holds.
 */
class ReplaceTargetListener extends SelectionAdapter {

	final Button replaceButton;

	final NameInputPanel dialog;

	ReplaceTargetListener(final NameInputPanel dialog, final Button replaceButton) {
		this.dialog = dialog;
		this.replaceButton = replaceButton;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		// SWT radio buttons also fire a selection event when deselected; this check stops a
		// deselection from changing the mode.
		if (replaceButton.getSelection()) {
			dialog.copyMode = CopyMode.REPLACE_TARGET;
			// Assumes okButton exists, which holds once the dialog is open, since its button bar
			// is built during creation.
			dialog.okButton.setEnabled(true);
		}
	}
}
