/*
 * Turns the owning connection dialog's page size field back on each time the watched widget is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ManualEnableListener extends SelectionAdapter
{
  ManualEnableListener(ConnectionDialog owner)
  {
    dialog = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    dialog.pageSizeText.setEnabled(true);
  }

  final ConnectionDialog dialog;
}
