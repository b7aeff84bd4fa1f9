/*
 * Context-menu selection listener that reaches through its ContextMenuAdapter's owner field and
 * calls openSelectedRow on it when selected.
 */
package t3.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the selected row for comparison.
 */
class CompareActionSelectionListener extends SelectionAdapter {

	final ContextMenuAdapter owner;

	CompareActionSelectionListener(ContextMenuAdapter adapter) {
        owner = adapter;
    }

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.owner.openSelectedRow();
	}
}
