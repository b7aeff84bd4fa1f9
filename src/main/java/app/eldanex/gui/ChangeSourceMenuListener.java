package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the tooltip of the global toolbar item under the mouse, and hides it when the mouse leaves
 * the toolbar.
 */
class ChangeSourceMenuListener extends MouseTrackAdapter {

	@Override
	public void mouseHover(MouseEvent e) {
		// The hover event carries the mouse position, which is passed on to showTooltip.
		GlobalToolBarManager.showTooltip(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// Only leaving the toolbar hides the tooltip; moving between items does not.
		GlobalToolBarManager.hideTooltip();
	}
}
