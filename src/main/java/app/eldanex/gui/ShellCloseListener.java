/*
 * Runs a given callback once when the application shell closes, unless the close was vetoed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellCloseListener extends ShellAdapter {
  final Runnable onClose;
  final AppWindow owner;
  ShellCloseListener( AppWindow owner, Runnable onClose ) {
    this.owner   = owner;
    this.onClose = onClose;
  }
  @Override 
  public void shellClosed(ShellEvent event) {
    // remove the listener in order to avoid multiple 
    // invocations 
    AppWindow.getShell().removeShellListener(this);
    // doit is false when the close has been vetoed by then; the callback is skipped, yet the
    // listener stays removed.
    if( event.doit==true ) onClose.run();
  }
}
