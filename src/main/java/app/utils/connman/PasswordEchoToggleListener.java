/*
 * Toggles whether the owning panel's password field masks its text, and swaps the tool item's icon
 * to match.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class PasswordEchoToggleListener extends SelectionAdapter {

	final AuthenticationPanel owner;
	final ToolItem toolItem;

	PasswordEchoToggleListener(AuthenticationPanel owner, ToolItem toolItem) {
		this.owner = owner;
		this.toolItem = toolItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// An echo char of 0 means the text is visible. In that case the panel's mask char and the
		// show-password icon are restored; otherwise masking is cleared and the hide-password icon
		// is set.
		if (owner.passwordField.getEchoChar() == 0) {
			owner.passwordField.setEchoChar(owner.maskChar);

			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		} else {
			owner.passwordField.setEchoChar((char) 0);
			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		}
	}

}
