/*
 * Hides the popup on any mouse press it receives, then disposes it 100 ms later through the
 * parent's display timer. A popup that is already disposed is skipped.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ShellHideOnMouseDown extends MouseAdapter {
	final Shell popup;
	final Shell parent;

	ShellHideOnMouseDown(Shell popup, Shell parent) {
		this.popup = popup;
		this.parent = parent;
	}

	public void mouseDown(MouseEvent event) {
		if (popup.isDisposed())
			return;
		popup.setVisible(false);
		Display d = parent.getDisplay();
		final Shell tempPopup = popup;
		d.timerExec(100, () -> {
			tempPopup.dispose();
		});
	}
}
