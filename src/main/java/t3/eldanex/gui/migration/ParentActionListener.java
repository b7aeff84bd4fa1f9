package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Remove": deletes the selected export units.
 */
class ParentActionListener extends SelectionAdapter {
	final ExportContext context;
	final MigrationToSqlTab tab;

	ParentActionListener(ExportContext context, MigrationToSqlTab tab) {
		this.context = context;
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The tab works out which units are selected; nothing from the event is used.
		tab.deleteSelectedUnits();
	}
}
