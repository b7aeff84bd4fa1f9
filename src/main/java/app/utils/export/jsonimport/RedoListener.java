package app.utils.export.jsonimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.columns.ColumnView;
import t3.utils.columns.ViewerEventHandler;

/**
 * Context menu of the CSV field mapping table: "Skip field" leaves the selected field out of the
 * imported documents (the row is then greyed out), and unchecking it takes the field in again.
 */
class RedoListener implements ViewerEventHandler {
	final CsvImportTab owner;
	final ColumnView table;

	RedoListener(CsvImportTab owner, ColumnView table) {
		this.owner = owner;
		this.table = table;
	}

	@Override
	public void menuShown(Menu menu) {
		// The table disposes the items of the previous showing before it calls the handlers.
		if (table.getItemSet().getItems().isEmpty()) {
			return;
		}
		// Only the first item gets the menu entry, even when several are selected.
		ColumnRef column = (ColumnRef) table.getItemSet().getItems().get(0);

		MenuItem skipItem = new MenuItem(menu, SWT.CHECK);
		skipItem.setText("Skip field");
		// Checked means skipped, the inverse of the column's enabled flag.
		skipItem.setSelection(!column.isEnabled());
		skipItem.addListener(SWT.Selection, event -> {
			column.setEnabled(!skipItem.getSelection());
			// The exclusion flags are reapplied before the row and preview refresh, so both show
			// the new state.
			owner.applyBlankFlags(column.getTable().excludedColumns);
			table.refreshElement(column);
			owner.refreshOutputPreview();
			owner.markDirty();
		});
	}
}
