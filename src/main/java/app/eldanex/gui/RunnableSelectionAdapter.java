/*
 * Wraps a Runnable as an SWT selection listener: each selection of the widget runs the action
 * given at construction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionAdapter extends SelectionAdapter
{
  @Override
  public void widgetSelected(final SelectionEvent paramSelectionEvent)
  {
    action.run();
  }

  final ConnectionTreeView owner;

  final Runnable action;

  RunnableSelectionAdapter(
      final ConnectionTreeView owner, final Runnable action)
  {
    this.owner = owner;
    this.action = action;
  }
}
