/*
 * Editor action that cuts the StyledText selection through the widget's built-in CUT action, using
 * the cut icon and editor shortcut.
 */
package t3.utils.editor.actions;

import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

import t3.utils.gui.icons.GuiIcon;
import app.utils.actions.ShortcutAction2;

public class CutAction implements EditorAction {

	private StyledText textWidget;
	
	public CutAction(StyledText textWidget) {
		this.textWidget = textWidget;
	}
	
	@Override
	public String getDescription() {
		return "Cut";
	}

	@Override
	public GuiIcon getIcon() {
		return GuiIcon.Cut;
	}

	@Override
	public ShortcutAction2 getCommand() {
		return ShortcutAction2.CODE_EDITORS_CUT;
	}

	@Override
	public void execute() {
		// ST.CUT does the same as the widget's own cut key binding.
		textWidget.invokeAction(ST.CUT);
	}
	
	
	
}
