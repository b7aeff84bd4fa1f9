/*
 * Selection adapter that forwards each click to the view reached through the owning editor's
 * context, which toggles its orientation.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleOrientationListener extends SelectionAdapter {

	final IntelliShellEditor owner;

	ToggleOrientationListener(IntelliShellEditor owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		owner.getContext2().getView().toggleOrientation();
	}
}
