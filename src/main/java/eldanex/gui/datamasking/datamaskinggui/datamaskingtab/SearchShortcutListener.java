package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Hands the key presses of the mapping tree to the shortcut table of the panel's search bar (the
 * find shortcut opens and closes it).
 */
class SearchShortcutListener extends KeyAdapter {
	private final FieldMaskingPanel panel;

	SearchShortcutListener(FieldMaskingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Every key press is forwarded with its modifier mask; the editor decides which
		// combinations are shortcuts.
		panel.getEditor().handleShortcut(e.keyCode, e.stateMask);
	}
}
