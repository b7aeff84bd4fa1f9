/*
 * On selection, reads the dialog's matchIdButton and gives the toggle button the opposite state.
 * The match-fields table and the extra button are enabled only while matchIdButton is cleared,
 * which mirrors SubOptionsToggleListener from the other side.
 */
package t3.compare.ui2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ToggleTableEnableListener extends SelectionAdapter {
	final Button toggleButton;
	final Button extraButton;
	final CompareDialog dialog;

	ToggleTableEnableListener(CompareDialog dialog, Button showExtraFieldsPanelButton2, Button useRowsIndexButton2) {
		this.dialog = dialog;
		toggleButton = showExtraFieldsPanelButton2;
		extraButton = useRowsIndexButton2;
	}

	@Override
	public void widgetSelected(SelectionEvent event0) {
		final boolean b0 = !dialog.matchIdButton.getSelection();

		toggleButton.setSelection(b0);

		dialog.matchFieldsViewer.getTable().setEnabled(b0);
		extraButton.setEnabled(b0);
	}
}
