/*
 * Editor action that selects all text in the StyledText through its built-in SELECT_ALL action,
 * using the general select-all shortcut.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class SelectAllAction implements EditorAction {

	private StyledText textWidget;
	
	public SelectAllAction(StyledText textWidget) {
		this.textWidget = textWidget;
	}
	
	@Override
	public String getDescription() {
		return "Select all";
	}

	@Override
	public GuiIcon getIcon() {
		return GuiIcon.SelectAll;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.GENERAL_SELECT_ALL;
	}

	@Override
	public void execute() {
		// ST.SELECT_ALL selects the widget's whole content.
		textWidget.invokeAction(ST.SELECT_ALL);
	}
	
	
	
}
