package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Mappings": opens the mapping editors of the selected export units.
 */
class ViewSelectionListener extends SelectionAdapter {
	final ExportContext context;
	final MigrationToSqlTab tab;

	ViewSelectionListener(ExportContext context, MigrationToSqlTab tab) {
		this.context = context;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.openSelectedMappings();
	}
}
