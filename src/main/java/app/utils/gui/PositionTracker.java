/*
 * Mouse-move handler that copies the pointer position into the owning link cell's offsetX and
 * offsetY.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

class PositionTracker implements MouseMoveListener {
	final LinkCell	owner;

	PositionTracker(LinkCell owner) {
		this.owner = owner;
	}

	@Override
	public void mouseMove(MouseEvent e) {
		// e.x and e.y are relative to the control the listener is attached to, not to the screen.
		owner.offsetX = e.x;
		owner.offsetY = e.y;
	}
}
