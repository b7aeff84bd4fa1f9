/*
 * Switches a password Text between masked and plain display on each click of its tool item,
 * swapping the icon to match.
 */
package t3.utils.connman.apikey;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class PasswordToggleListener extends SelectionAdapter {
    final AiHelperSettings owner;
    final Text keyField;
    final ToolItem toggleItem;

    PasswordToggleListener(AiHelperSettings owner, Text keyField, ToolItem toggleItem) {
        this.owner = owner;
        this.keyField = keyField;
        this.toggleItem = toggleItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // An echo char of 0 means the key is shown, so restore the owner's mask character and
        // offer Show.
        if (keyField.getEchoChar() == 0) {
            keyField.setEchoChar(owner.echoChar);
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        } else {
            // Zero disables masking; the icon then offers Hide.
            keyField.setEchoChar((char) 0);
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
