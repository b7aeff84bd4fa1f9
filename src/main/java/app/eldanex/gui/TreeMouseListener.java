package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on a tree item shows its statistics popup; a double click opens the item.
 */
class TreeMouseListener extends MouseAdapter {
	final ConnectionTreeView owner;

	TreeMouseListener(ConnectionTreeView owner) {
		this.owner = owner;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Count 1 keeps the second release of a double click from showing the popup again.
		if (e.button == 1 && e.count == 1) {
			owner.handleMouseSelect(e);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1) {
			owner.closeStatsPopup();
			owner.openFirstSelected();
		}
	}
}
