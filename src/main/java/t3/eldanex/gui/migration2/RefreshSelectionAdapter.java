/*
 * Selection handler that calls addCustomSqlQuery on the ctx of the MigrationMainTab passed as
 * model each time the widget is selected.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {

	final MigrationFromSqlTab context;
	final MigrationMainTab tab;

	RefreshSelectionAdapter(MigrationMainTab model, MigrationFromSqlTab context) {
		this.tab = model;
		this.context = context;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.ctx.addCustomSqlQuery();
	}
}
