/*
 * Key handler that forwards each key press to the compare panel's handleKeyPress together with its
 * targetView.
 */
package app.compare.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TreeKeyListener extends KeyAdapter {

	final DocumentComparePanel tree;

	TreeKeyListener(DocumentComparePanel documentComparePane) {
		this.tree = documentComparePane;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		this.tree.handleKeyPress(e, this.tree.targetView);
	}
}
