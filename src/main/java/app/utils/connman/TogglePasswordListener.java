package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Shows or masks the LDAP password of the authentication panel.
 */
class TogglePasswordListener extends SelectionAdapter {
	final AuthenticationPanel owner;
	final ToolItem toolItem;

	TogglePasswordListener(AuthenticationPanel owner, ToolItem toolItem) {
		this.owner = owner;
		this.toolItem = toolItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// An echo char of 0 means the password is currently shown.
		if (owner.ldapPasswordField.getEchoChar() == 0) {
			// Masking uses the panel's mask char. The icon always offers the opposite action: show
			// while masked, hide while shown.
			owner.ldapPasswordField.setEchoChar(owner.maskChar);
			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		} else {
			owner.ldapPasswordField.setEchoChar((char) 0);
			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		}
	}
}
