package app.compare.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Listener that passes key presses to the panel together with its source view.
 */
class DocumentCompareKeyListener extends KeyAdapter {
	/**
	 * Reference to the comparison panel
	 */
	final DocumentComparePanel panel;

	/**
	 * Keeps the panel that handles the key press.
	 */
	DocumentCompareKeyListener(DocumentComparePanel outer) {
		// The panel is kept so that keyPressed can reach both its handler and its sourceView when
		// the event arrives.
		this.panel = outer;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// The source view is always passed, whichever view got the key.
		panel.handleKeyPress(e, panel.sourceView);
	}
}
