/*
 * A Label that keeps a reference to its ConnectionDialog; checkSubclass is overridden empty so SWT
 * accepts the subclass.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class DialogLabel extends Label {

	final ConnectionDialog owner;

	DialogLabel(ConnectionDialog owner, Composite parent, int style) {
		super(parent, style);
		this.owner = owner;
	}

	@Override
	protected void checkSubclass() {
		// Allow subclassing
	}
}
