/*
 * Closes the owning editor popup when the mouse leaves the watched control for somewhere outside
 * it.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

class HoverCloseAdapter extends MouseTrackAdapter {
	final Control control;
	final ValueEditorHost owner;

	HoverCloseAdapter(ValueEditorHost owner, Control control) {
		this.owner = owner;
		this.control = control;
	}

	@Override
	public void mouseExit(MouseEvent evt) {
		Control newTarget = Display.getCurrent().getCursorControl();
		// Leaving for the owner's shell or text area counts as staying inside the popup. Any other
		// target, including null when the cursor is over no control, closes it.
		if (newTarget != control && newTarget != owner.shell && newTarget != owner.textArea) {
			// The close is deferred with asyncExec, so the widgets are not disposed while this
			// mouse event is still being handled.
			Display.getCurrent().asyncExec(() -> {
				owner.close();
			});
		}
	}
}
