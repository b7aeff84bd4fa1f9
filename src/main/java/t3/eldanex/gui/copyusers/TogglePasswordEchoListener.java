/*
 * Switches a password editor's field between masked and plain text on each selection, keeping the
 * toolbar icon in step.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class TogglePasswordEchoListener extends SelectionAdapter {
  final ToolItem item;
  final PasswordEditor passwordEditor;
  
  TogglePasswordEchoListener(final PasswordEditor passwordEditor, final ToolItem item) {
    this.passwordEditor = passwordEditor;
    this.item = item;
  }
  
  public void widgetSelected(final SelectionEvent e) {
    // An echo char of '\0' means the password is currently shown in clear text
    if (passwordEditor.passwordField.getEchoChar() == '\0') {
      // Masking is restored with the editor's own echo char, and the icon goes back to the show
      // action.
      passwordEditor.passwordField.setEchoChar(passwordEditor.echoChar);
      item.setImage(IconRegistry2.getIcon(GuiIcon.ShowPassword));
    } else {
      // Setting '\0' turns masking off, and the icon switches to the hide action.
      passwordEditor.passwordField.setEchoChar('\0');
      item.setImage(IconRegistry2.getIcon(GuiIcon.HidePassword));
    }
  }
}
