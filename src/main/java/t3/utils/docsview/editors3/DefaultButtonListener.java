package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that refreshes the value editor of a DBRef editor dialog.
 */
class DefaultButtonListener extends SelectionAdapter {
	final DBRefEditorDialog owner;
	
	/** Initializes the listener.
	 * @param host
	 */
	DefaultButtonListener(DBRefEditorDialog host) {
		this.owner = host;
	}

	/**
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event's contents are ignored. Every selection refreshes the dialog's value editor.
		owner.updateValueEditor();		
	}
}
