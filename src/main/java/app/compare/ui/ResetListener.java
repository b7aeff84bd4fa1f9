package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener attached to the reset button, reruns the compare code.
 */
class ResetListener extends SelectionAdapter {
	final DocumentPairPanel panel;

	/**
	 * Keeps the panel that reruns the compare.
	 */
	ResetListener(DocumentPairPanel outer) {
		panel = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Reruns the compare on the current selection.
		panel.compareSelected();
	}
}
