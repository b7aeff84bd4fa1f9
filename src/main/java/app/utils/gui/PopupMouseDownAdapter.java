/*
 * Mouse listener that calls fireShow on its ValueEditorHost for any button press on the control it
 * is attached to.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PopupMouseDownAdapter extends MouseAdapter {
	final ValueEditorHost popup;

	PopupMouseDownAdapter(ValueEditorHost popup) {
		this.popup = popup;
	}

	@Override
	public void mouseDown(final MouseEvent event) {
		popup.fireShow();
	}
}
