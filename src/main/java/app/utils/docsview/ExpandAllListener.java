package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that expands every node of the tree in the view's results view.
 */
class ExpandAllListener extends SelectionAdapter {
	final DocumentViewBase view;


	/**
	 * Creates a new listener with the associated view instance.
	 */
	ExpandAllListener(DocumentViewBase view) {
		super();
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// expand the tree view
		view.expandAllTree();
	}

}
