package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Copies the value of the focused field to the clipboard.
 */
class ValueModeListener extends SelectionAdapter {

	final SyncViewHolder context;

	ValueModeListener(SyncViewHolder treeMenuListener) {
		this.context = treeMenuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.context.container.onAdd(ValueDisplayMode.VALUE);
	}
}
