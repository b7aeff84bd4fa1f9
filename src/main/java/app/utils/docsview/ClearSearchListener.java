package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection turns editing off through setAllowEdit(false); this handler does nothing more.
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
		view.setAllowEdit(false);
	}

}
