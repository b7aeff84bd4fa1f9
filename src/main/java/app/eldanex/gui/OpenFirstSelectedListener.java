/*
 * Selection handler that calls openFirstSelected on the AppWindow held by its DatabaseMenu,
 * ignoring the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFirstSelectedListener extends SelectionAdapter
{
  OpenFirstSelectedListener(DatabaseMenu menu)
  {
    owner = menu;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.appWindow.openFirstSelected();
  }
  
  final DatabaseMenu owner;
}
