/*
 * Updates the enabled state of a text field's context-menu items each time the menu opens, so they
 * follow the current selection, clipboard, undo history and text.
 */
package t3.utils.findquery;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.Clipboard2;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.UndoManager;

class QueryMenuEnabler extends MenuAdapter {
	
	final QueryTabBase panel;
	final ActionMenuItem copyItem, cutItem;
	final StyledText textField;
	final ActionMenuItem pasteItem, undoItem, redoItem, clearItem;

	QueryMenuEnabler(QueryTabBase panel, ActionMenuItem copyItem, ActionMenuItem cutItem,
			StyledText textField, ActionMenuItem pasteItem,
			ActionMenuItem undoItem, ActionMenuItem redoItem, ActionMenuItem clearItem) {
		this.copyItem = copyItem;
		this.cutItem = cutItem;
		this.textField = textField;
		this.pasteItem = pasteItem;
		this.undoItem = undoItem;
		this.redoItem = redoItem;
		this.clearItem = clearItem;
		this.panel = panel;
	}

	public void menuShown(MenuEvent e) {
		copyItem.setEnabled(Clipboard2.getRawText() != null);
		cutItem.setEnabled(textField.isTextSelected());
		pasteItem.setEnabled(textField.isTextSelected());
		// Undo and redo are enabled only when the field's undo manager has entries in that
		// direction.
		undoItem.setEnabled(!UndoManager.get(textField).isUndoEmpty());
		redoItem.setEnabled(!UndoManager.get(textField).isRedoEmpty());
		// Clear is disabled for null or empty text, since StringUtils.isEmpty treats both as
		// empty.
		clearItem.setEnabled(!StringUtils.isEmpty(textField.getText()));
		
	}
}
