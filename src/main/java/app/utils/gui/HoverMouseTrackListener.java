package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the styled tooltip when the pointer rests on its anchor and hides it when the pointer
 * leaves the anchor.
 */
class HoverMouseTrackListener extends MouseTrackAdapter {
	final HoverDismissHandler handler;

	HoverMouseTrackListener(HoverDismissHandler handler) {
		this.handler = handler;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		// The coordinates are relative to the anchor control that received the hover event.
		handler.owner.showNear(e.x, e.y);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		handler.owner.hideIfNeeded();
	}
}
