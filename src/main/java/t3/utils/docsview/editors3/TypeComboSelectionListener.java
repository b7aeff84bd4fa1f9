package t3.utils.docsview.editors3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for the typeCombo widget.
 */
class TypeComboSelectionListener extends SelectionAdapter {
	final BinaryEditorDialog dialog;
	
	/** Initialize the listener.
	 * @param host
	 */
	TypeComboSelectionListener(BinaryEditorDialog host) {
		dialog = host;
	}
	
	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Get the binary subtype this maps to and activate that editor panel
		byte type = ((Byte) dialog.typeCombo.getData("index:" + dialog.typeCombo.getSelectionIndex())).byteValue();
		// The subtype comes from the "index:" entry stored for the selected item.
		dialog.showEditorForType(type);
		// The chosen text is saved so a later focus loss does not revert it.
		dialog.savedText = dialog.typeCombo.getText();
		dialog.typeSelected = true;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// Enter parses the typed text, including "0x" hex codes.
		dialog.syncTypeFromText();
		// This must be set before traverse(). Moving focus fires focusLost, which would otherwise
		// restore the old text.
		dialog.typeSelected = true;
		dialog.typeCombo.traverse(SWT.TRAVERSE_TAB_NEXT);
	}
}
