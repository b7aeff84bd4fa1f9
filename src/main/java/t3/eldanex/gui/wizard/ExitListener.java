/*
 * Exit button listener: when the wizard's exit confirmation returns true, it ends the JVM with
 * status 0.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExitListener extends SelectionAdapter
{
	final ActivationWizard wizard;

	ExitListener(ActivationWizard wizard)
	{
		this.wizard = wizard;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (wizard.confirmExit())
		{
			System.exit(0);
		}
	}
}
