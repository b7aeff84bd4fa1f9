/*
 * Switches the master password field between masked and plain text on each toolbar click, and
 * updates the clicked tool item's icon to match.
 */
package t3.utils.ai.passwords;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class MasterToggleListener extends SelectionAdapter {
    final ToolItem toggleItem;

    final MasterPasswordDialog dialog;

    MasterToggleListener(MasterPasswordDialog dialog, ToolItem toggleItem) {
        this.dialog = dialog;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // '\0' means the field is revealed, so the dialog's echo char and the show icon are
        // restored. Otherwise the echo char is cleared and the hide icon is shown.
        if (dialog.passwordText.getEchoChar() == '\0') {
            dialog.passwordText.setEchoChar(dialog.echoChar);
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        } else {
            dialog.passwordText.setEchoChar('\0');
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
