package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Leaving the tree closes the statistics popup.
 */
class TreeHoverListener extends MouseTrackAdapter {
	final ConnectionTreeView owner;

	TreeHoverListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// Closes the popup so it does not linger once the pointer leaves the tree.
		owner.closeStatsPopup();
	}
}
