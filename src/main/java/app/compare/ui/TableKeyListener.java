/*
 * Key handler that forwards each key press to the view's handleKeyPress together with its
 * targetView.
 */
package app.compare.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TableKeyListener extends KeyAdapter {

	final SyncViewContainer view;

	TableKeyListener(SyncViewContainer pair) {
		this.view = pair;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		this.view.handleKeyPress(e, this.view.targetView);
	}
}
