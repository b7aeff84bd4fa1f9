package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.DocumentViewBase;

/**
 * View Document: shows the selected document of the tab's results as JSON.
 */
class ViewDocumentListener extends SelectionAdapter {
	final CollectionQueryTab owner;

	ViewDocumentListener(CollectionQueryTab owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		DocumentViewBase view = owner.getDocumentView();
		// The tab may have no document view, and then the click does nothing.
		if (view != null) {
			view.onLoad();
		}
	}
}
