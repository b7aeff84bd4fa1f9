/*
 * Calls the index tab's viewIndexDetails on every selection event from the widget it is attached
 * to, without reading the event.
 */
package app.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IndexDialogSelectionAdapter extends SelectionAdapter {
	
	final IndexManagerTab tab;
	
	IndexDialogSelectionAdapter(final IndexManagerTab tab) {
		super();
		this.tab = tab;
	}
	

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		tab.viewIndexDetails();
	}
}
