package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Delegates to the container's edit-field handler.
 */
class EditFieldListener extends SelectionAdapter {

	final SyncViewHolder context;

	EditFieldListener(SyncViewHolder treeMenuListener) {
		this.context = treeMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// In the container, onEditField edits the value of the focused field through onFilter.
		this.context.container.onEditField();
	}
}
