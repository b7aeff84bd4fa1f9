/*
 * Opens a dialog through DialogLauncher on each widget selection, using the shell that holds the
 * owner's control.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.proxy.DialogLauncher;

class ShellSelectionListener extends SelectionAdapter {
   final ShellProvider owner;

   ShellSelectionListener(ShellProvider owner) {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The shell is looked up from the control at each event rather than stored when the listener
      // is built.
      org.eclipse.swt.widgets.Shell shell = owner.getControl().getShell();
 
      DialogLauncher.open(shell);
   }
}
