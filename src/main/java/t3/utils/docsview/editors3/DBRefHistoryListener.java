package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Sets the history override of a DBRef editor dialog from a check button.
 */
class DBRefHistoryListener extends SelectionAdapter {
	final Button button;
	final DBRefEditorDialog owner;
	
	/** Initializes the listener.
	 * @param host
	 * @param button
	 */
	DBRefHistoryListener(DBRefEditorDialog host, Button button) {
		this.owner = host;
		this.button = button;
	}
	
	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Follows the check state at each selection. A programmatic setSelection fires no SWT
		// event, so it does not reach the controller.
		owner.controller.setOverride(button.getSelection());
	}
}
