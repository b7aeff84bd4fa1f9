/*
 * Context-menu selection listener that calls removeSelectedComparisons on the owner held by its
 * ContextMenuAdapter each time the item is selected.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected comparisons from the context menu.
 */
class ContextMenuRemoveListener extends SelectionAdapter {

	final ContextMenuAdapter owner;

	ContextMenuRemoveListener(ContextMenuAdapter adapter) {
        owner = adapter;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.owner.removeSelectedComparisons();
	}
}
