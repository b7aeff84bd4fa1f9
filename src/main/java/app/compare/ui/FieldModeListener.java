package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Copies the focused field, with its full path, to the clipboard.
 */
class FieldModeListener extends SelectionAdapter {

	final SyncViewHolder context;

	FieldModeListener(SyncViewHolder treeMenuListener) {
		this.context = treeMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.context.container.onAdd(ValueDisplayMode.FIELD);
	}
}
