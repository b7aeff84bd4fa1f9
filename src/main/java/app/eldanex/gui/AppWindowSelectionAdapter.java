package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Drops the selected indexes through the owner's app window when the widget is selected.
 */
class AppWindowSelectionAdapter extends SelectionAdapter
{
  @Override
  public void widgetSelected(final SelectionEvent paramSelectionEvent)
  {
    owner.appWindow.dropSelectedIndexes();
  }

  final ConnectionTreeView owner;

  AppWindowSelectionAdapter(ConnectionTreeView owner)
  {
    this.owner = owner;
  }
}
