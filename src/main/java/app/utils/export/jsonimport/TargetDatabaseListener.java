/*
 * Asks for a database name and assigns it to every selected row of the import panel's table.
 */
package app.utils.export.jsonimport;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.NameValidator;

class TargetDatabaseListener extends SelectionAdapter {

  final JsonImportPanel panel;

  TargetDatabaseListener(JsonImportPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // The validator returns null for a valid name, otherwise all error messages joined by newlines
    // for the dialog to show.
    InputDialog di = new InputDialog(panel.getShell(), "Target Database", "Target Database:", null, newText -> {
      List<String> errors = NameValidator.validateDatabaseName(newText);
      return (errors.isEmpty()) ? null : String.join("\n", errors);
    });

    // Cancel leaves every row unchanged; on OK, rows whose data is not an ImportTarget are logged
    // and skipped, and the viewer is refreshed once after all rows are set.
    if (di.open() == Window.OK) {
      for (TableItem tableItem : panel.table.getSelection()) {
        final Object obj = tableItem.getData();
        if (!(obj instanceof ImportTarget)) {
          Logger.warn("data of selected TableItem is not an instance of JSONImportTableEntry\ndata: %s\tdata class: %s", obj, obj.getClass());
          continue;
        }
        ((ImportTarget) obj).setDatabase(di.getValue());
      }
      panel.tableViewer.refresh();
    }
  }

}
