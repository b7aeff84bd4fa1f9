/*
 * Selection listener that asks the owning SshProfilesTab to delete the current profile and then
 * refresh its buttons, so button state is recomputed after the deletion.
 */
package app.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandAndRefreshOnSelect extends SelectionAdapter {
  final SshProfilesTab controller;


  ExpandAndRefreshOnSelect(SshProfilesTab sshProfilesTab) {
    this.controller = sshProfilesTab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    this.controller.deleteProfile();
    this.controller.updateButtons();
  }
}
