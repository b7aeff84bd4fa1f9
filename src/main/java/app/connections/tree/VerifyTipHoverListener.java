package app.connections.tree;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the "verify your email" tip while the pointer rests on the Quick Share or folder invite
 * node of an unverified user, and hides it when the pointer leaves the tree.
 */
class VerifyTipHoverListener extends MouseTrackAdapter {
	final ConnectionTreeProvider owner;

	VerifyTipHoverListener(ConnectionTreeProvider owner) {
		this.owner = owner;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		// Every hover is forwarded. The owner decides whether the pointer is over a node that
		// needs the tip.
		owner.showVerifyTip(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		// Leaving the tree always hides the tip.
		owner.hideTip();
	}
}
