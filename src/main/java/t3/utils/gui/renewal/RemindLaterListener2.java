/*
 * Handles the "Remind me later" choice in UpdateRequiredDialog. It tells the user how many more
 * postponements remain, records one through the dialog's update manager, then closes the dialog
 * with an OK return code.
 */
package t3.utils.gui.renewal;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class RemindLaterListener2 extends SelectionAdapter {

  final UpdateRequiredDialog dialog;

  RemindLaterListener2(final UpdateRequiredDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Read before remindMeLater runs and reduced by one: a count of 3 reports "2 more times", 2
    // reports "1 more time", and 1 reports "0 more times".
    int remindMeLaterCount = dialog.updateManager.getRemindMeLaterCount() - 1;
    MessageDialogs.showInformation(dialog.getShell(), "Remind me later",
        "You can select \"Remind me later\" " + remindMeLaterCount
            + " more "
            + (remindMeLaterCount == 1 ? "time" : "times")
            + " for this version.");
    dialog.updateManager.remindMeLater(false);
    dialog.setReturnCode(Window.OK);
    dialog.close();
  }
}
