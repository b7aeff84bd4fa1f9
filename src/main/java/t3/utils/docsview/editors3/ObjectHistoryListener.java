package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Toggles a host override based on a button's selection state.
 */
class ObjectHistoryListener extends SelectionAdapter {
	final ObjectEditorDialog owner;
	final Button button;
	
	/** Initialize the listener.
	 * @param host
	 * @param button
	 */
	ObjectHistoryListener(ObjectEditorDialog host, Button button) {
		this.owner = host;
		this.button = button;
	}
	
	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// The checkbox state becomes the override. This listener is only attached when host is
		// non-null.
		owner.host.setOverride(button.getSelection());
	}
}
