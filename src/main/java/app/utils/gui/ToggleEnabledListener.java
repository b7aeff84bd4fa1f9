/*
 * Selection listener that enables the owner's text field exactly while the owner's button is
 * selected, checked again on every selection event.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleEnabledListener extends SelectionAdapter {
	final ValidatedTextField owner;

	ToggleEnabledListener(ValidatedTextField owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		owner.textField.setEnabled(owner.button.getSelection());
	}
}
