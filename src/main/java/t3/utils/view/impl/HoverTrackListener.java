/*
 * Forwards each mouse-hover position to the target view, which looks up the node there and shows
 * its tooltip.
 */
package t3.utils.view.impl;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

class HoverTrackListener extends MouseTrackAdapter {
	
final TooltipTextView target;

HoverTrackListener(TooltipTextView t) {
	this.target = t;
}

@Override
public void mouseHover(MouseEvent e) {
	target.showTooltipAt(e.x, e.y);
}

}
