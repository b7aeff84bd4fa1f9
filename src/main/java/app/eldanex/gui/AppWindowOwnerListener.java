/*
 * Selection listener that asks the ShellMenu's application window to show server status charts
 * whenever its widget is selected.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AppWindowOwnerListener extends SelectionAdapter
{
	final ShellMenu context;

	AppWindowOwnerListener(final ShellMenu context) 			{ this.context = context; }
	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		context.appWindow.showServerStatusCharts();
	}
};
