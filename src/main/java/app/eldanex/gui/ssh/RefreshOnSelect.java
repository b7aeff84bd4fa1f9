/*
 * Selection listener that has the owning SshProfilesTab recompute its button state on every
 * selection event, with no other action.
 */
package app.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOnSelect extends SelectionAdapter {
  final SshProfilesTab controller;


  RefreshOnSelect(SshProfilesTab sshProfilesTab) {
    this.controller = sshProfilesTab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    this.controller.updateButtons();
  }
}
