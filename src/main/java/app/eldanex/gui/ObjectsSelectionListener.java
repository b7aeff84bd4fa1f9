/*
 * Selection handler that, whatever the event, opens the query manager on the window returned by
 * AppWindow.getInstance().
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ObjectsSelectionListener extends SelectionAdapter
{
  ObjectsSelectionListener(RecentQueriesMenuListener initializerContext)
  {
    context = initializerContext;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e)
  {
    AppWindow.getInstance().openQueryManager();
  }
  
  
  final RecentQueriesMenuListener context;
}
