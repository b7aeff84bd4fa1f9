/*
 * Selection listener that runs its stored Runnable each time the widget is selected, and does
 * nothing when that Runnable is null.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter
{
	final Runnable action;
	final NoLicensePage page;

	ActionSelectionListener(NoLicensePage page, Runnable action)
	{
		this.page = page;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (action != null)
		{
			action.run();
		}
	}
}
