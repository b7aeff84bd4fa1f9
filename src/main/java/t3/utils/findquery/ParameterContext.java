package t3.utils.findquery;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

/**
 * Pushes the row selected in the dialog's table to the model.
 */
class ParameterContext extends SelectionAdapter {

	final QueryDialog dialog;
	final Table table;

	ParameterContext(QueryDialog dialog, Table table) {
		this.dialog = dialog;
		this.table = table;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.syncSelection(table);
	}
}
