/*
 * Each selection calls openViewOrFallback on the owner ShellMenu's application window with the
 * fixed argument "shellMenu", ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellMenuListener extends SelectionAdapter {
  final ShellMenu owner;
  ShellMenuListener( ShellMenu owner ) {
    this.owner = owner;
  }
  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.openViewOrFallback("shellMenu");
  }
}
