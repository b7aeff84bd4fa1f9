/*
 * Opens the selected document when the attached widget is selected, or shows a warning if no
 * specific document is chosen.
 */
package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class ViewDocumentAdapter extends SelectionAdapter {
	
	final QueryTabBase panel;
	
	ViewDocumentAdapter(QueryTabBase panel) {
		this.panel = panel;
	}

	public void widgetSelected(SelectionEvent e) {
		// Refreshing first means the menu-state check below uses refreshed state.
		panel.refreshNow();
		if (!panel.currentMenuState().hasViewJson()) {
			MessageDialogs.showWarning(
					panel.getShell(), 
					"View", 
					"Please select the specific document to view.");
			return;
		}
		panel.onLoad();
	}
}
