/*
 * Switches the password field between masked and plain text. An echo char of '\0' means the text
 * is plain, so a click restores the dialog's echoChar and shows the ShowPassword icon. Otherwise a
 * click sets '\0' and shows the HidePassword icon.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/** Shows and hides password. */
class PasswordVisibilityToggle extends SelectionAdapter {
	final Text text;
	final ToolItem item;
	final CopyPasswordDialog owner;
					
	PasswordVisibilityToggle(CopyPasswordDialog owner, Text text, ToolItem showHideButton) {
		this.owner = owner;
		this.text = text;
		this.item = showHideButton;
	}
	
	@Override public void widgetSelected(SelectionEvent e) {
		if (text.getEchoChar() == '\0') {
			text.setEchoChar(owner.echoChar);
			item.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		} else {
			text.setEchoChar('\0');
			item.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		}						
	}
}
