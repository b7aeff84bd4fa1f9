package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowShellMenuListener extends SelectionAdapter
{
	final ShellMenu context;

	ShowShellMenuListener(final ShellMenu context) 		{ this.context = context; }
	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// The shell menu is shown against the tab's control.
		context.appWindow.openIntelliShell(context.tab.getCurrentComposite(), "shellMenu");
	}
};
