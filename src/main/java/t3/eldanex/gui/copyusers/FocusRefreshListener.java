/*
 * Calls RolesTab.refreshMenuAndTree whenever the watched control gains focus.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
	final RolesTab view;
	
	FocusRefreshListener(RolesTab view) {
		this.view = view;
	}
	
	@Override public void focusGained(FocusEvent e) {
		view.refreshMenuAndTree();
	}
}
