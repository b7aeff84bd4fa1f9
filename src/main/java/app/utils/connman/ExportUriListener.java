/*
 * Handles the export button: it reads the dialog's inputs, shows any error and stops, otherwise
 * builds a Connection4 and opens a URI dialog that uses the owner's connection manager to export
 * it.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportUriListener extends SelectionAdapter
{
  ExportUriListener(ConnectionDialog owner)
  {
    this.dialog = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    try
    {
      dialog.readInputs();
    }
    catch(Exception ex)
    {
      dialog.showError(ex);
      return;
    }
    Connection4 connection = dialog.buildConnection();
    // The local variable hides the field from here on, so the owning dialog is reached through
    // this.dialog.
    ConnectionUriDialog dialog = new ConnectionUriDialog(this.dialog.getShell(), false);
    dialog.setConnection(connection);
    dialog.setExporter(this.dialog.connectionManager);
    dialog.setTitle("Export URI");
    dialog.open();
  }

  final ConnectionDialog dialog;
}
