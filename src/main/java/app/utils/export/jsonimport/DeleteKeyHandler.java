package app.utils.export.jsonimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * The Delete key removes the selected JSON sources of the panel.
 */
class DeleteKeyHandler extends KeyAdapter {
	final JsonImportPanel panel;

	DeleteKeyHandler(JsonImportPanel panel) {
		this.panel = panel;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only the Delete key counts. Backspace and every other key are ignored.
		if (e.keyCode == SWT.DEL) {
			panel.onRemoveCallback.run();
		}
	}
}
