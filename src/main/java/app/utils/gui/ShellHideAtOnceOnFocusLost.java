/*
 * Hides the popup as soon as it loses focus, then disposes it 100 ms later through the parent's
 * display timer. A popup that is already disposed is left alone.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ShellHideAtOnceOnFocusLost extends FocusAdapter {
	final Shell popup;
	final Shell parent;

	ShellHideAtOnceOnFocusLost(Shell popup, Shell parent) {
		this.popup = popup;
		this.parent = parent;
	}

	public void focusLost(FocusEvent event) {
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
