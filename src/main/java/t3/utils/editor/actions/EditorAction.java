package t3.utils.editor.actions;

import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

/**
 * An editor command bundling its menu label, optional icon, shortcut binding and the operation it
 * performs.
 */
public interface EditorAction {
	String getDescription();
	GuiIcon getIcon();
	ShortcutAction2 getCommand();

	/**
	 * The shortcut the command is bound to; the same as getCommand().
	 */
	default ShortcutAction2 getShortcut() {
		return getCommand();
	}

	void execute();
}
