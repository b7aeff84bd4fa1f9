/*
 * Hides and disposes a shell 100 ms after the control this listens on loses focus.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

class ShellHideOnFocusLost extends FocusAdapter {
	final Shell shell;
	final Shell parentShell;

	ShellHideOnFocusLost(Shell shell, Shell parentShell) {
		super();
		this.shell = shell;
		this.parentShell = parentShell;
	}

	@Override
	public void focusLost(FocusEvent evt) {
		if (shell.isDisposed())
			return;
		// The timer runs on the parent shell's display.
		Display d = parentShell.getDisplay();
		Shell s2 = shell;
		d.timerExec(100, () -> {
			// Checked again inside the timer, because the shell may have been disposed during the
			// 100 ms delay.
			if (SwtUtils.isWidgetDisposedOrNull(s2)) 
				return;
			s2.setVisible(false);
			s2.dispose();
		});
	};
}
