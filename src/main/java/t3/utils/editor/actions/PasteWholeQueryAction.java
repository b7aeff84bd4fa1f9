/*
 * Editor action whose execute runs a given runnable, under the "paste whole query" shortcut and
 * without an icon.
 */
package t3.utils.editor.actions;

import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class PasteWholeQueryAction implements EditorAction {

	private Runnable runnable;
	
	public PasteWholeQueryAction(Runnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public String getDescription() {
		return "Paste whole query";
	}

	@Override
	public GuiIcon getIcon() {
		// A null icon means the action is shown with no image.
		return null;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.COLLECTION_PASTE_WHOLE_QUERY;
	}

	@Override
	public void execute() {
		// The pasting itself is done entirely by the runnable passed to the constructor.
		runnable.run();
	}
	
	
	
}
