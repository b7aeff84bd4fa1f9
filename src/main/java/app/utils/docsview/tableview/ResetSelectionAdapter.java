/*
 * On selection, makes every column of the view state visible again, calls fixZeroWidths, and then
 * refreshes the host display through the owner.
 */
package app.utils.docsview.tableview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocsTableViewState;

class ResetSelectionAdapter extends SelectionAdapter {
	final TableListenerForwarder owner;
	final DocsTableViewState viewState;
	ResetSelectionAdapter(TableListenerForwarder owner, DocsTableViewState viewState) {
		this.owner = owner;
		this.viewState = viewState;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		viewState.showAllColumns();
		viewState.fixZeroWidths();
		// The refresh runs last, so the display shows both changes to the state.
		owner.host.refreshDisplay();
	}
}
