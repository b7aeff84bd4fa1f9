/*
 * Flips a password Text between masked and clear on each click of its tool item. An echo character
 * of '\0' means the text is currently shown, so a click re-masks it with the owner's maskChar and
 * shows the ShowPassword icon. Otherwise the click clears the mask and shows the HidePassword
 * icon.
 */
package t3.utils.connman.apikey;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class PasswordRevealListener extends SelectionAdapter {

    final Text passwordText;
    final ToolItem toggleItem;
    final ApiKeyPanel owner;


    PasswordRevealListener(ApiKeyPanel owner, Text password, ToolItem toggleButton)
    {
        this.owner = owner;
        passwordText = password;
        toggleItem = toggleButton;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent)
    {
        if (passwordText.getEchoChar() == '\0'){
            passwordText.setEchoChar(owner.maskChar);
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
        }
        else{
            passwordText.setEchoChar('\0');
            toggleItem.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
        }
    }
}
