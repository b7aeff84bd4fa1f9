/*
 * Selection handler that passes each click to the migration tab's scheduleRefresh.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportRefreshListener extends SelectionAdapter
{
	final MigrationToSqlTab panel;
	
	ExportRefreshListener(MigrationToSqlTab panel)
	{
		this.panel=panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		panel.scheduleRefresh();
	}
}
