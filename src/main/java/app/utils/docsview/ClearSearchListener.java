package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the update dialog for the selected documents.
 */
class ClearSearchListener extends SelectionAdapter {
	final DocumentViewBase view;

	/**
	 * Creates a new listener with the associated view instance.
	 */
	ClearSearchListener(DocumentViewBase view) {
		super();
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		view.openUpdateDialog(false);
	}

}
