/*
 * On each selection, sets the owner's JSON format to the mongo shell format and sets the
 * mongoexport button to the opposite of the shell button. It then refreshes the preview and runs
 * the change action.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;

class JsonShellSelectionListener extends SelectionAdapter {
 
  final JsonExportOptionsPage owner;

  JsonShellSelectionListener(JsonExportOptionsPage owner) {
      this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.settings.setJsonFormat(ExportFormat.JSON_MONGO_SHELL);
    owner.mongoexportButton.setSelection(!owner.jsonShellButton.getSelection());
    owner.refreshPreview();
    owner.changeAction.run();
  }
}
