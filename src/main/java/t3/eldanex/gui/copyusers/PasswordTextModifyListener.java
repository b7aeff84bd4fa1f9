/*
 * Copies the shared password field into every user of the password dialog whenever its text
 * changes.
 */
package t3.eldanex.gui.copyusers;

import java.util.function.Consumer;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

class PasswordTextModifyListener implements ModifyListener {
  final Text passwordText;
  final CopyPasswordDialog dialog;
  
  PasswordTextModifyListener(final CopyPasswordDialog dialog, final Text passwordText) {
    this.dialog = dialog;
    this.passwordText = passwordText;
  }
  
  public void modifyText(ModifyEvent e) {
    // Each user gets the same text, including an empty string when the field is cleared.
    dialog.users.forEach((Consumer<EditState>) user -> {
        user.getUser().setPassword(passwordText.getText());
      });
    // Rechecks whether every enabled password field is non-blank.
    dialog.updateContinueButton();
  }
}
