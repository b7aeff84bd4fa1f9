package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.endpoint.Endpoint;

/**
 * Listener that applies the panel's action for the source side.
 */
class SourceActionListener extends SelectionAdapter {
	/**
	 * Reference to the document pair panel
	 */
	final DocumentPairPanel panel;

	/**
	 * Keeps the panel that applies the action.
	 */
	SourceActionListener(DocumentPairPanel outer) {
		this.panel = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Applies the action with the SOURCE endpoint.
		panel.copySelectedItems(Endpoint.SOURCE);
	}
}
