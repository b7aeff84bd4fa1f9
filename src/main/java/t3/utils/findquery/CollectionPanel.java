package t3.utils.findquery;

import java.util.List;

import org.eclipse.swt.widgets.Table;

/**
 * Keeps the dialog's result table in step with the model: a new search text makes the model look
 * again, and its results replace the table rows.
 */
class CollectionPanel implements BodyContext {

	final QueryDialog dialog;
	final Table table;

	CollectionPanel(QueryDialog dialog, Table table) {
		this.dialog = dialog;
		this.table = table;
	}

	@Override
	public void onNameChanged() {
		// This only asks the model to refresh. The table is refilled later, when the model reports
		// its results through onResultsChanged.
		dialog.model.refresh();
	}

	@Override
	public void onResultsChanged(List results) {
		// The model dispatcher runs this only while the popup shell is alive.
		dialog.fillTable(results, table);
	}
}
