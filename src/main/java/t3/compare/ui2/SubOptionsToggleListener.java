/*
 * On selection, sets the dialog's matchIdButton to the opposite of the toggle button, and enables
 * or disables the match-fields table and both sub-option buttons together with the toggle.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SubOptionsToggleListener extends SelectionAdapter {
	final Button toggleButton;
	final Button firstButton;
	final Button secondButton;
	final CompareDialog dialog;

	SubOptionsToggleListener(CompareDialog dialog, Button showAdvancedButton2, Button orEvidenceButton2, Button andEvidenceButton2) {
		this.dialog = dialog;
		toggleButton = showAdvancedButton2;
		firstButton = orEvidenceButton2;
		secondButton = andEvidenceButton2;
	}

	@Override
	public void widgetSelected(SelectionEvent event0) {
		// The opposite state keeps the two options exclusive: a selected toggle means
		// matchIdButton is cleared.
		dialog.matchIdButton.setSelection(!toggleButton.getSelection());

		dialog.matchFieldsViewer.getTable().setEnabled(toggleButton.getSelection());
		firstButton.setEnabled(toggleButton.getSelection());
		secondButton.setEnabled(toggleButton.getSelection());
	}
}
