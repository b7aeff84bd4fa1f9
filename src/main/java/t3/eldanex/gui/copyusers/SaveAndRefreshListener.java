package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAndRefreshListener extends SelectionAdapter {
	final ArgumentList tab;
	
	SaveAndRefreshListener(ArgumentList tab) {
		this.tab = tab;
	}
	
	/**
	 * Reset runs first so the refresh shows the cleared state.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		tab.reset();
		tab.refreshView();
	}
}
