/*
 * Listener for the toolbar's Mappings button: each selection opens the currently selected import
 * units through the main tab's context.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMappingsListener
	extends SelectionAdapter
{
	final MigrationFromSqlTab ctx;
	final MigrationMainTab tab;

	EditMappingsListener (
		MigrationMainTab prev,
		MigrationFromSqlTab ctx)
	{
		this.tab = prev;
		this.ctx = ctx;
	}
	
	@Override
	public void widgetSelected (SelectionEvent e)
	{
		tab.ctx.openSelectedUnits();
	}
}
