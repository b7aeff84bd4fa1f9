package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Listener for selection events in a table view, to enable or disable the show document button.
 */
class EnableOnSelectionListener extends SelectionAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final ComparePanel comparePanel;

	EnableOnSelectionListener(ComparePanel outer) {
		this.comparePanel = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A null or empty selection disables the button.
		TableItem[] items = comparePanel.table.getSelection();
		comparePanel.showDocumentsButton.setEnabled(items != null && items.length > 0);
	}
}
