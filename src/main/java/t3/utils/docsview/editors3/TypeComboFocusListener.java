package t3.utils.docsview.editors3;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus listener to watch the control focus for the TypeCombo only
 */
class TypeComboFocusListener extends FocusAdapter {
	final BinaryEditorDialog dialog;
	
	/** Initialize the type combo listener
	 * @param host
	 */
	TypeComboFocusListener(BinaryEditorDialog host) {
		dialog = host;
	}

	/**
	 * @see org.eclipse.swt.events.FocusAdapter#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		// Snapshot of the text to restore on focus loss if no type was selected in the meantime.
		dialog.savedText = dialog.typeCombo.getText();
	}

	/**
	 * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// Unless a type has been selected, restore the saved text
		if (!dialog.typeSelected)
			dialog.typeCombo.setText(dialog.savedText);
	}
}
