/*
 * Switches the new-password field of a PasswordEntryComposite between hidden and readable text
 * each time the bound control is selected, and swaps the toggle's icon to match.
 */
package t3.utils.ai.passwords;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class EchoToggleListener extends SelectionAdapter {

    EchoToggleListener(PasswordEntryComposite dialog) {
        this.dialog = dialog;
    }

    final PasswordEntryComposite dialog;

    @Override
    public void widgetSelected(SelectionEvent evt) {
        // An echo char of zero means the text is shown, so the field is masked again with the
        // composite's echo char.
        if (dialog.newPassword.getEchoChar() == '\0') {
            dialog.newPassword.setEchoChar(dialog.echoChar);
            dialog.newToggle.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        } else {
            dialog.newPassword.setEchoChar('\0');
            dialog.newToggle.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
