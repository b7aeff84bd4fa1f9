/*
 * Starts and ends a drag for the move listener that shares these references. Mouse-down stores the
 * pointer in display coordinates and the moved control's location; mouse-up clears the press
 * point, which stops later moves.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Records where a drag starts and clears it when the mouse is released.
 */
class DragStartListener extends MouseAdapter {
	final AtomicReference<Point> pressPoint; 
	final Control sourceControl;
	final AtomicReference<Point> startLocation; 
	final Control movedControl;

	DragStartListener(
			AtomicReference<Point> pressPoint, 
			Control sourceControl, 
			AtomicReference<Point> startLocation, 
			Control movedControl) {
		this.pressPoint = pressPoint;
		this.sourceControl = sourceControl;
		this.startLocation = startLocation;
		this.movedControl = movedControl;
	}
	
	@Override
	public void mouseDown(MouseEvent event) {
		// Display coordinates stay fixed while controls move, so later pointer positions can be
		// measured against this one.
		pressPoint.set(sourceControl.toDisplay(event.x, event.y));
		// Taken together with the press point, so the move listener always pairs an offset with
		// the location it started from.
		startLocation.set(movedControl.getLocation());
	}
	
	@Override
	public void mouseUp(MouseEvent event) {
		pressPoint.set(null);
	}
}
