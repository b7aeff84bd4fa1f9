/*
 * Copies a checkbox's checked state into the copyValidator flag of a CollectionCopyDialog each
 * time the button is selected.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxSelectionListener extends SelectionAdapter {

	final Button button;
	final CollectionCopyDialog options;

	CheckboxSelectionListener(
			CollectionCopyDialog options,
			Button button ) {
		super();
		this.options=options;
		this.button = button;
	}

	public void widgetSelected( SelectionEvent ev ) {

		// Reads the current state rather than toggling, so repeated events stay consistent.
		options.copyValidator = button.getSelection();
	}

}
