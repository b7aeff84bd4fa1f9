/*
 * Selection listener that, each time the widget is selected, calls disconnectOthers on the
 * ConnectionTreePanel passed to its constructor.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HandlerSelectionAdapter extends SelectionAdapter
{
  @Override
  public void widgetSelected(final SelectionEvent selectionEvent)
  {
    handler.disconnectOthers();
  }

  final ConnectionTreePanel handler;

  HandlerSelectionAdapter(ConnectionTreePanel handler)
  {
    this.handler = handler;
  }
}
