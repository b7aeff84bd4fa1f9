/*
 * Editor action that copies the StyledText selection to the clipboard through the widget's
 * built-in COPY action, with the copy icon and editor shortcut.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class CopyAction implements EditorAction {

	private StyledText textWidget;
	
	public CopyAction(StyledText textWidget) {
		this.textWidget = textWidget;
	}
	
	@Override
	public String getDescription() {
		return "Copy";
	}

	@Override
	public GuiIcon getIcon() {
		return GuiIcon.Copy;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.CODE_EDITORS_COPY;
	}

	@Override
	public void execute() {
		// ST.COPY does the same as the widget's own copy key binding.
		textWidget.invokeAction(ST.COPY);
	}
	
	
	
}
