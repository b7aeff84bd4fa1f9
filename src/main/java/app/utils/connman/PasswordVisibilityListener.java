/*
 * Toggles whether the certificate dialog's password field masks its text, and swaps the tool
 * item's icon to match. An echo char of 0 means the text is visible: a click then restores the
 * dialog's stored passwordEchoChar and shows the ShowPassword icon; otherwise it sets 0 and shows
 * HidePassword.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class PasswordVisibilityListener extends SelectionAdapter {

    final CertificateDialog owner;
    final ToolItem toolItem;

    PasswordVisibilityListener(CertificateDialog owner, ToolItem tool) {
        this.owner = owner;
        toolItem = tool;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (owner.passwordField.getEchoChar() == 0) {
            owner.passwordField.setEchoChar(owner.passwordEchoChar);
            toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        } else {
            owner.passwordField.setEchoChar((char) 0);
            toolItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
