package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the bound widget only disables the view's embedded fields; this handler runs no query.
 */
class ExecuteQueryListener extends SelectionAdapter {
	final DocumentViewBase view;


	/**
	 * Creates a new listener with the associated view instance.
	 */
	ExecuteQueryListener(DocumentViewBase view) {
		super();
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		view.disableEmbeddedFields();
	}

}
