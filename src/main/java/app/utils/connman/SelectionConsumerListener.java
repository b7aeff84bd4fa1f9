/*
 * Hands the list viewer's current selection to a caller-supplied callback on each selection event,
 * so the action lives with whoever builds the listener.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionConsumerListener extends SelectionAdapter {
	final ListViewer viewer;
	final Consumer callback;
	final ConnectionDialog page;
	
	SelectionConsumerListener(ConnectionDialog page, ListViewer viewer, Consumer callback) {
		this.page = page;
		this.viewer = viewer;
		this.callback = callback;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// The selection is passed as it is, possibly empty, so the callback must cope with an
		// empty IStructuredSelection.
		callback.accept(selection);
	}
}
