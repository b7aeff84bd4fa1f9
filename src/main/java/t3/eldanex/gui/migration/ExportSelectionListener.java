/*
 * Selection handler that calls addUnitsFromSource on the context's model each time the control is
 * selected.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter
{
	final MigrationToSqlTab panel;
	final ExportContext context;
	
	ExportSelectionListener(ExportContext context, MigrationToSqlTab panel)
	{
		this.context=context;
		this.panel=panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		context.model.addUnitsFromSource();
	}
}
