package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Shows or masks the password of the server credentials panel.
 */
class EchoToggleListener extends SelectionAdapter {
	final ServerCredentialsPanel owner;
	final char maskChar;
	final char clearChar;
	final ToolItem toolItem;

	EchoToggleListener(ServerCredentialsPanel owner, char maskChar, char clearChar, ToolItem toolItem) {
		this.owner = owner;
		this.maskChar = maskChar;
		this.clearChar = clearChar;
		this.toolItem = toolItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The clear char (normally 0) means the password is currently shown.
		if (owner.passwordText.getEchoChar() == clearChar) {
			owner.passwordText.setEchoChar(maskChar);
			// The icon names what the next click does: once masked, the button offers to show.
			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
		} else {
			owner.passwordText.setEchoChar(clearChar);
			// Once shown, the button offers to hide.
			toolItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
		}
	}
}
