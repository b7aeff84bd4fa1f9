/*
 * Context-menu selection handler that reaches the panel through its ClearMenuListener's owner and
 * clears the raw output through refreshDisplay.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewResetListener extends SelectionAdapter {

	final ClearMenuListener owner;

	ViewResetListener(ClearMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.owner.refreshDisplay();
	}
}
