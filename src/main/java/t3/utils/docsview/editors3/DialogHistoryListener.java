package t3.utils.docsview.editors3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Updates "Add to history" override when clicked
 */
class DialogHistoryListener extends SelectionAdapter {
	final CodeWithScopeEditorDialog owner;
	final Button button;

	/**
	 * @param host
	 * @param button
	 */
	DialogHistoryListener(CodeWithScopeEditorDialog host, Button button) {
		this.owner = host;
		this.button = button;
	}

	/**
	 * Set the state of the override state to match the checkbox state
	 * 
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// The checked state is copied into the dialog's controller on every click, in either
		// direction.
		owner.controller.setOverride(button.getSelection());
	}
}
