package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens IntelliShell from the Shell menu; the current composite is read at click time.
 */
class MenuOpenIntelliShellListener extends SelectionAdapter
{
	final ShellMenu context;

	MenuOpenIntelliShellListener(final ShellMenu context) 		{ this.context = context; }
	
	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// IntelliShell is opened from the menu, with the current tab passed along.
		context.appWindow.openIntelliShell(context.tab.getCurrentComposite(), "shellMenu");
	}
};
