/*
 * Keeps three buttons and a password field in step when one of them is selected: a selected first
 * button forces the second on, the third off, and disables the password field.
 */
package t3.eldanex.gui.copyusers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

class ExclusiveButtonSelectionListener extends SelectionAdapter {
  final Button firstButton;
  final Button secondButton;
  final Button thirdButton;
  final Text passwordText;
  final CopyConflictDialog dialog;
  
  ExclusiveButtonSelectionListener(final CopyConflictDialog dialog, final Button firstButton, 
      final Button secondButton, final Button thirdButton, final Text passwordText) {
    this.dialog = dialog;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.passwordText = passwordText;
  }
  
  public void widgetSelected(final SelectionEvent e) {
    // The event is ignored; only the first button's current state decides, so deselecting it
    // leaves the other widgets unchanged.
    if (firstButton.getSelection()) {
      secondButton.setSelection(true);
      thirdButton.setSelection(false);
      // Disabling the field keeps it in its current state, with its text left in place.
      passwordText.setEnabled(false);
    }
  }

}
