/*
 * Editor action that redoes the last undone edit by passing its StyledText to UndoManager.redo,
 * using the general redo shortcut.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.StyledText;

import app.utils.gui.UndoManager;
import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class RedoAction implements EditorAction {

	private StyledText textWidget;
	
	public RedoAction(StyledText textWidget) {
		this.textWidget = textWidget;
	}
	
	@Override
	public String getDescription() {
		return "Redo";
	}

	@Override
	public GuiIcon getIcon() {
		return GuiIcon.Redo;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.GENERAL_REDO;
	}

	@Override
	public void execute() {
		// Redo goes through UndoManager, not a StyledText built-in action.
		UndoManager.redo(textWidget);
	}
	
	
	
}
