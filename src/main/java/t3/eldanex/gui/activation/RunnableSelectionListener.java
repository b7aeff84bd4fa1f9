/*
 * Selection listener that runs its action on every widget selection; the action must be non-null,
 * since it runs unchecked.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter
{
	final Runnable action;
	final LicenseWizardPage page;

	RunnableSelectionListener(LicenseWizardPage page, Runnable action)
	{
		this.page = page;
		this.action = action;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		action.run();
	}
}
