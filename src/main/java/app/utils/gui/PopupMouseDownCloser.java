package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Closes the popup on any mouse press, whatever the button.
 */
class PopupMouseDownCloser extends MouseAdapter {
	final ValueEditorHost popup;

	PopupMouseDownCloser(ValueEditorHost popup) {
		this.popup = popup;
	}

	@Override
	public void mouseDown(final MouseEvent event) {
		// close asynchronously, after the mouse event has been handled
		Display.getCurrent().asyncExec(() -> popup.close());
	}
}
