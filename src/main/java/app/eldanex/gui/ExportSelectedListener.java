/*
 * Selection handler that calls exportSelected on its ConnectionTreeView each time it fires,
 * without reading the event.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectedListener extends SelectionAdapter
{
  ExportSelectedListener(ConnectionTreeView view)
  {
    owner = view;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    owner.exportSelected();
  }
  
  final ConnectionTreeView owner;
}
