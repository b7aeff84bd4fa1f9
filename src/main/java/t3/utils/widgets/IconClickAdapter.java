/*
 * Mouse handler for a LogTabFolder: a double click anywhere calls toggleWeights. On a release, it
 * recomputes the toggle icon and toggles only if the pointer lies strictly inside the icon's
 * rectangle.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Toggles the owner's weights on a double click or on a click inside its toggle icon.
 */
class IconClickAdapter extends MouseAdapter {
    final LogTabFolder owner;

	IconClickAdapter(LogTabFolder owner) {
		this.owner = owner; 
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) { 
		owner.toggleWeights(); 
	}
	
	@Override
	public void mouseUp(MouseEvent e) { 
		IconSpec iconSpec = owner.computeToggleIcon();
		Rectangle composited = iconSpec.getIcon().getBounds();
		// The spec's width and height are used as the icon's left and top offsets, not as its
		// size.
		int xOffset = iconSpec.getWidth();
		int yOffset = iconSpec.getHeight();
		int xMin = xOffset;
		int xMax = xOffset + composited.width;
		int yMin = yOffset;
		int yMax = yOffset + composited.height;
		// Bounds are strict: at offset (10,4) with a 16x16 icon, x must be 11..25 and y 5..19.
		if (e.x > xMin && e.x < xMax && e.y > yMin && e.y < yMax) {
			owner.toggleWeights();
		}
	}
}
