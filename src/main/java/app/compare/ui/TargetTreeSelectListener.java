/*
 * Mirrors a selection in the target tree onto the matching source field and updates the two copy
 * buttons for a target-side selection.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DocumentField;
import t3.utils.endpoint.Endpoint;

/**
 * Selects the corresponding source item for one selected from the target tree.
 */
class TargetTreeSelectListener extends SelectionAdapter {
	/**
	 * Reference to the context panel.
	 */
	final SyncViewContainer context;

	TargetTreeSelectListener(SyncViewContainer outer) {
		this.context = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The target view becomes active on every selection, even when the event carries no item.
		context.activeView = context.targetView;
		if (e.item != null) {
			if (e.item.getData() instanceof DocumentField) {
				// With no counterpart, the source tree selection is left untouched.
				DocumentField field = ((DocumentField) e.item.getData()).getCounterpart();
				if (field != null) {
					Tree source = context.sourceView.getTreeView().getTree();
					context.selectFieldItem(source.getItems(), field, source);
				}
			}
		}
		// Copying to the source is allowed only when syncing from the target is permitted and
		// canSyncAll agrees.
		context.copySelectedToTargetButton.setEnabled(false);
		context.copySelectedToSourceButton.setEnabled(context.isSyncAllowed(Endpoint.TARGET) && context.canSyncAll());
	}
}
