package t3.utils.findquery;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Table;

/**
 * A double click on a row of the dialog's table chooses it, like Enter does.
 */
class SourceLabelProvider extends MouseAdapter {

	final QueryDialog dialog;
	final Table table;

	SourceLabelProvider(QueryDialog dialog, Table table) {
		this.dialog = dialog;
		this.table = table;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		dialog.syncSelection(table);
		dialog.model.closeWithValue();
	}
}
