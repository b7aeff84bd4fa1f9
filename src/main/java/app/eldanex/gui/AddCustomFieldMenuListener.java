/*
 * Mouse listener that runs the supplied Runnable each time a mouse button is pressed over the
 * widget it is attached to.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class AddCustomFieldMenuListener extends MouseAdapter {
	
	final DragAndDropComposite composite;
	final Runnable action;

	AddCustomFieldMenuListener(final DragAndDropComposite composite, final Runnable action) {
		this.composite = composite;
		this.action = action;
	}

	@Override
	public void mouseDown(final MouseEvent e) {
		action.run();
	}
	
}
