package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Sets the history override of a code editor dialog from a check button.
 */
class CodeEditorHistoryListener extends SelectionAdapter {
	final CodeEditorDialog owner;
	final Button button;
	
	/** Initialize the listener.
	 * @param host
	 * @param button
	 */
	CodeEditorHistoryListener(CodeEditorDialog host, Button button) {
		this.owner = host;
		this.button = button;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// The checkbox state becomes the override on the dialog's CaptureFlags. This listener is
		// only attached when those flags are non-null.
		owner.host.setOverride(button.getSelection());
	}
}
