/*
 * Selection listener that forwards each widget selection to openView on the ConnectionTreeView it
 * was constructed with.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewControllerSelectionAdapter extends SelectionAdapter
{
  @Override
  public void widgetSelected(final SelectionEvent event)
  {
    owner.openView();
  }

  ViewControllerSelectionAdapter(ConnectionTreeView owner)
  {
    this.owner = owner;
  }

  final ConnectionTreeView owner;
}
