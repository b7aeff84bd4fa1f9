package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class PasswordVisibilityToggleListener extends SelectionAdapter {

	final AuthenticationPanel owner;
	final ToolItem toolItem;

	PasswordVisibilityToggleListener(AuthenticationPanel owner, ToolItem toolItem) {
		this.owner = owner;
		this.toolItem = toolItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same toggle as the main password field, applied to the SSH password. An echo char of 0
		// means the text is currently visible.
		if (owner.sshPasswordText.getEchoChar() == 0) {
			owner.sshPasswordText.setEchoChar(owner.passwordEchoChar);

			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		} else {
			owner.sshPasswordText.setEchoChar((char) 0);
			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		}
	}

}
