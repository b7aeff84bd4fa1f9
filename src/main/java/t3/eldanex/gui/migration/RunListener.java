/*
 * Selection handler that calls addChild on the migration tree menu for each click.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunListener extends SelectionAdapter
{
	final MigrationTreeMenu composite;

	RunListener(MigrationTreeMenu c)
	{
		this.composite=c;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		composite.addChild();
	}
}
