/*
 * Closes the owner's popup when the mouse leaves the watched control. It does not close if the
 * cursor moved onto that control or the owner's shell, or if there is no shell. The close is
 * posted with asyncExec, so it runs after the exit event has been handled.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class ExitCloseListener extends MouseTrackAdapter {
	final Control control;
	final ValueEditorHost owner;

	ExitCloseListener(ValueEditorHost owner, Control control) {
		this.owner = owner;
		this.control = control;
	}

	@Override
	public void mouseExit(MouseEvent e) {
		Control cc = Display.getCurrent().getCursorControl();
		if (cc == control || cc == owner.shell || owner.shell == null)
			return;

		Display.getCurrent().asyncExec(() -> {
			owner.close();
		});
	}
}
