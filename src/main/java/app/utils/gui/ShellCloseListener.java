package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Hides and disposes a popup shell once it loses focus.
 */
class ShellCloseListener extends FocusAdapter
{
	final Shell popup;
	final Shell parentShell;

	ShellCloseListener(Shell popup, Shell parent)
	{
		this.popup = popup;
		this.parentShell = parent;
	}

	@Override
	public void focusLost(FocusEvent event)
	{
		// Nothing to do if the popup is already disposed.
		if (popup.isDisposed())
		{
			return;
		}

		// Hide the shell, then dispose of it after 100ms.
		popup.setVisible(false);
		Display d = parentShell.getDisplay();
		// The lambda captures a local copy of the popup shell.
		Shell s = popup;
		d.timerExec(100, () -> s.dispose());
	}
}
