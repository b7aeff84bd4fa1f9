package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndRefreshListener extends SelectionAdapter {
	final ArgumentList tab;
	
	ResetAndRefreshListener(ArgumentList tab) {
		this.tab = tab;
	}
	
	/**
	 * Reset runs before refresh.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		tab.reset();
		tab.refresh();
	}
}
