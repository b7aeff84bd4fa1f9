/*
 * Forwards every widget selection to the owning SharePanel's inviteSelected method and ignores the
 * event itself.
 */
package t3.i.c.b.sharing;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InviteListener extends SelectionAdapter {

  final SharePanel owner;

  InviteListener(SharePanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.inviteSelected();
  }
}
