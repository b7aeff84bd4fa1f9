package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FocusableTableViewer;

/**
 * Adds an empty tag row and starts editing its name.
 */
class AddTagListener extends SelectionAdapter {
	final TagsDialog owner;
	final FocusableTableViewer viewer;

	AddTagListener(TagsDialog owner, FocusableTableViewer viewer) {
		this.owner = owner;
		this.viewer = viewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The row starts with an empty name and value. Refreshing first puts it in the viewer, so
		// editElement can open its cell.
		final ConnectionItem item = new ConnectionItem("", "");
		owner.tags.add(item);
		viewer.refresh();
		viewer.editElement(item, 0);
	}
}
