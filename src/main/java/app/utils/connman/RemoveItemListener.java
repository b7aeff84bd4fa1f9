/*
 * Removes the first selected tag from the tags dialog's list and refreshes the table.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FocusableTableViewer;

class RemoveItemListener extends SelectionAdapter {
	final FocusableTableViewer viewer;
	final TagsDialog owner;

	RemoveItemListener(TagsDialog owner, FocusableTableViewer viewer) {
		this.owner = owner;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StructuredSelection ss = (StructuredSelection) viewer.getSelection();
		Object obj = ss.getFirstElement();
		// Only the first element is removed, and only if it is a ConnectionItem; an empty
		// selection yields null, which fails the instanceof test, so nothing happens.
		if (obj instanceof ConnectionItem) {
			owner.tags.remove(obj);
			viewer.refresh();
		}
	}
}
