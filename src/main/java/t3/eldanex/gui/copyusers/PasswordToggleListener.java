/*
 * Switches the password field between masked and plain text on each click, using the dialog's
 * platform echo character for masking.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Toggles the password field between hidden and visible when clicked.
 *
 */
class PasswordToggleListener extends SelectionAdapter {
    final Text passwordField;
    final ToolItem toggleItem;
    final CopyPasswordDialog dialog;

    PasswordToggleListener(CopyPasswordDialog dialog1, Text passwordField1, ToolItem toggleItem1) {
        this.dialog = dialog1;
        this.passwordField = passwordField1;
        this.toggleItem = toggleItem1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo character of '\0' means the text is visible. Each click sets the opposite state,
        // and the icon then offers the next action: plain text becomes masked and shows the
        // show-password icon, and masked text becomes plain and shows the hide-password icon.
        if (passwordField.getEchoChar() == '\0') {
            passwordField.setEchoChar(dialog.echoChar);
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        } else {
            passwordField.setEchoChar('\0');
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
