/*
 * Selection handler that hands each click to the toolbar's copyQuery, which either copies a find
 * script or shows the errors.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryListener extends SelectionAdapter {
	final QueryToolbar toolbar;

	CopyQueryListener(QueryToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		toolbar.copyQuery();
	}
}
