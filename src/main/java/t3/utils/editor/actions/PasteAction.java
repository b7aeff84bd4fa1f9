/*
 * Editor action that pastes clipboard text into the StyledText through its built-in PASTE action,
 * using the paste icon and editor shortcut.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class PasteAction implements EditorAction {

	private StyledText textWidget;
	
	public PasteAction(StyledText textWidget) {
		this.textWidget = textWidget;
	}
	
	@Override
	public String getDescription() {
		return "Paste";
	}

	@Override
	public GuiIcon getIcon() {
		return GuiIcon.Paste;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.CODE_EDITORS_PASTE;
	}

	@Override
	public void execute() {
		// ST.PASTE replaces any selected text with the pasted text.
		textWidget.invokeAction(ST.PASTE);
	}
	
	
	
}
