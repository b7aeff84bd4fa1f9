/*
 * Toggles a password field between masked and plain display when a toolbar item is clicked, and
 * swaps the item's icon to match the new state.
 */
package t3.utils.gui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * Listener that shows or hides password field
 */
class PasswordToggleListener extends SelectionAdapter {
    final Text text;
    final ToolItem toolItem;
    final EncryptionSettingsPanel owner;

    PasswordToggleListener(final EncryptionSettingsPanel owner, final Text text,
                           final ToolItem toolItem) {
        this.owner = owner;
        this.text = text;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // An echo char of '\0' means the text is showing in plain form, so this branch masks it
        // with the owner's maskChar; the else branch clears the mask.
        if (text.getEchoChar() == '\0') {
            text.setEchoChar(owner.maskChar);
            toolItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        }
        else {
            text.setEchoChar('\0');
            toolItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
