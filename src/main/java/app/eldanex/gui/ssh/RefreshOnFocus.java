/*
 * Focus listener that has the owning SshProfilesTab recompute its button state whenever the
 * watched widget gains focus.
 */
package app.eldanex.gui.ssh;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class RefreshOnFocus extends FocusAdapter {
  final SshProfilesTab controller;


  RefreshOnFocus(SshProfilesTab sshProfilesTab) {
    this.controller = sshProfilesTab;
  }

  @Override
  public void focusGained(FocusEvent e) {
    this.controller.updateButtons();
  }
}
