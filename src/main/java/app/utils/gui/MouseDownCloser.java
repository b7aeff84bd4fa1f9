/*
 * Hides and disposes a shell 100 ms after a mouse-down reaches the control this listens on.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.SwtUtils;

class MouseDownCloser extends MouseAdapter {
	final Shell shell;
	final Shell parentShell;

	MouseDownCloser(Shell shell, Shell parentShell) {
		super();
		this.shell = shell;
		this.parentShell = parentShell;
	}

	@Override
	public void mouseDown(MouseEvent evt) {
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
