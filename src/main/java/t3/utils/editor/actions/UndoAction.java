/*
 * Editor action that undoes the last edit by passing its StyledText to UndoManager.undo, using the
 * general undo shortcut.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.StyledText;

import app.utils.gui.UndoManager;
import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class UndoAction implements EditorAction {

	private StyledText textWidget;
	
	public UndoAction(StyledText textWidget) {
		this.textWidget = textWidget;
	}
	
	@Override
	public String getDescription() {
		return "Undo";
	}

	@Override
	public GuiIcon getIcon() {
		return GuiIcon.Undo;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.GENERAL_UNDO;
	}

	@Override
	public void execute() {
		// Undo goes through UndoManager, not a StyledText built-in action.
		UndoManager.undo(textWidget);
	}
	
	
	
}
