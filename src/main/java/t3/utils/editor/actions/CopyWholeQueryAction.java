/*
 * Editor action whose execute runs a given runnable, under the "copy whole query" shortcut and
 * without an icon.
 */
package t3.utils.editor.actions;

import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class CopyWholeQueryAction implements EditorAction {

	private Runnable runnable;
	
	public CopyWholeQueryAction(Runnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public String getDescription() {
		return "Copy whole query";
	}

	@Override
	public GuiIcon getIcon() {
		// A null icon means the action is shown with no image.
		return null;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.COLLECTION_COPY_WHOLE_QUERY;
	}

	@Override
	public void execute() {
		// The copying itself is done entirely by the runnable passed to the constructor.
		runnable.run();
	}
	
	
	
}
