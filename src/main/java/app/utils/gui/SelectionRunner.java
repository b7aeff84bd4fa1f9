/*
 * Forwards each widget selection on the attached control to the owning PasswordField's onSelected
 * method.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionRunner extends SelectionAdapter {
	final PasswordField owner;
	SelectionRunner(PasswordField owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onSelected();
	}
}
