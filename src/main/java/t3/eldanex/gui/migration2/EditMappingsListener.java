package t3.eldanex.gui.migration2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMappingsListener
	extends SelectionAdapter
{
	final MigrationContext ctx;
	final MigrationMainTab tab;

	EditMappingsListener (
		MigrationMainTab prev,
		MigrationContext ctx)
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
