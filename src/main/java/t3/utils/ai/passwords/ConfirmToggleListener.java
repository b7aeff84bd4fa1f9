/*
 * Flips the confirm-password field of a PasswordEntryComposite between masked and plain text each
 * time its toggle is clicked, and swaps the toggle icon to match.
 */
package t3.utils.ai.passwords;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ConfirmToggleListener extends SelectionAdapter {
    final PasswordEntryComposite passwordPanel;

    ConfirmToggleListener(PasswordEntryComposite passwordPanel) {
        this.passwordPanel = passwordPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo char of '\0' means the text is shown plainly, so it is masked again with the
        // panel's platform echo char; otherwise the echo char is cleared to reveal the text.
        if (passwordPanel.confirmPassword.getEchoChar() == '\0') {
            passwordPanel.confirmPassword.setEchoChar(passwordPanel.echoChar);
            passwordPanel.confirmToggle.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        } else {
            passwordPanel.confirmPassword.setEchoChar('\0');
            passwordPanel.confirmToggle.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
