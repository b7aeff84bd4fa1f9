/*
 * Selection listener that asks the owning SshProfilesTab to edit the current profile and then
 * refresh its buttons, in that order, so button state reflects the edit.
 */
package app.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyAndRefreshOnSelect extends SelectionAdapter {
  final SshProfilesTab controller;


  ApplyAndRefreshOnSelect(SshProfilesTab sshProfilesTab) {
    this.controller = sshProfilesTab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    this.controller.editProfile();
    this.controller.updateButtons();
  }
}
