/*
 * Removes the rows selected in a list viewer from the list behind it, then refreshes the viewer.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFromListListener extends SelectionAdapter {
	final ListViewer viewer;
	final List list;
	final ConnectionDialog page;

	RemoveFromListListener(ConnectionDialog page, ListViewer viewer, List list) {
		super();
		this.page = page;
		this.viewer = viewer;
		this.list = list;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (!selection.isEmpty()) {
			// removeAll drops every occurrence of each selected element, not just one; an empty
			// selection changes nothing and skips the refresh.
			list.removeAll(selection.toList());
			viewer.refresh();
		}
	}
}
