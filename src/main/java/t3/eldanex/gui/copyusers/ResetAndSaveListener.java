package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndSaveListener extends SelectionAdapter {
	final ArgumentList tab;
	
	ResetAndSaveListener(ArgumentList tab) {
		this.tab = tab;
	}
	
	/**
	 * Reset runs before save, so the saved data is the reset state.
	 */
	@Override public void widgetSelected(SelectionEvent e) {
		tab.reset();
		tab.save();
	}
}
