/*
 * Moves a control so it follows the mouse during a drag, reading the press point and start
 * location that a paired mouse listener writes into the shared AtomicReferences. A null press
 * point means no drag is in progress.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Moves a control along with the mouse while a drag is in progress.
 */
class DragMoveListener implements MouseMoveListener {
	final AtomicReference<Point> pressPoint; 
	final Control sourceControl;
	final Control movedControl; 
	final AtomicReference<Point> startLocation;

	DragMoveListener(
			AtomicReference<Point> pressPoint, 
			Control sourceControl, 
			Control movedControl, 
			AtomicReference<Point> startLocation) {
		this.pressPoint = pressPoint;
		this.sourceControl = sourceControl;
		this.movedControl = movedControl;
		this.startLocation = startLocation;
	}
	
	@Override
	public void mouseMove(MouseEvent event) {
		if (pressPoint.get() == null) {
			return;
		}
		// The pointer is converted to display coordinates so it can be compared with the press
		// point, which was stored the same way.
		Point dropPoint = sourceControl.toDisplay(event.x, event.y);
		// New location = start location + pointer travel: start (100,50), press (300,200), pointer
		// (310,195) gives (110,45).
		movedControl.setLocation(
				startLocation.get().x - pressPoint.get().x + dropPoint.x, 
				startLocation.get().y - pressPoint.get().y + dropPoint.y);
	}
}
