package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that refreshes the view at once and then steps back one page, in that order.
 */
class ReloadListener extends SelectionAdapter {
	final DocumentViewBase view;


	/**
	 * Creates a new listener with the associated view instance.
	 */
	ReloadListener(DocumentViewBase view) {
		super();
		this.view = view;
	}
	
	/**
	 * Refreshes the view and moves to the previous page.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		view.refreshNow();
		view.gotoPreviousPage();
	}

}
