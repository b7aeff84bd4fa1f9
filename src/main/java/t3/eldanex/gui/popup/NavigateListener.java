/*
 * Selection handler that asks the single app window instance to open its My Resources tab.
 */
package t3.eldanex.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;

class NavigateListener extends SelectionAdapter {
	final MyResourcesPane owner;

	NavigateListener(MyResourcesPane owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		AppWindow.getInstance().openMyResourcesTab();
	}
}
