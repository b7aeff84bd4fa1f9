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
		// Same toggle as the main password field, applied to the AWS secret access key. An echo char of 0
		// means the text is currently visible.
		if (owner.secretAccessKeyField.getEchoChar() == 0) {
			owner.secretAccessKeyField.setEchoChar(owner.maskChar);

			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		} else {
			owner.secretAccessKeyField.setEchoChar((char) 0);
			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		}
	}

}
