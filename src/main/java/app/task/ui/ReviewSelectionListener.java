/*
 * Calls scheduleTasks on the context menu's owner for every selection of the attached widget; the
 * SelectionEvent itself is ignored.
 */
package app.task.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReviewSelectionListener extends SelectionAdapter {

	final TaskContextMenu owner_CollectionNode;

	ReviewSelectionListener(final TaskContextMenu owner) {
		this.owner_CollectionNode = owner;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		owner_CollectionNode.owner.scheduleTasks();
	}
}
