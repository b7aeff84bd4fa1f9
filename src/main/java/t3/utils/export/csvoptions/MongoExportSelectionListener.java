/*
 * Selection handler that sets the JSON format to mongoexport, keeps the JSON shell button opposite
 * to the mongoexport button, then refreshes the preview and runs the change callback.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportFormat;

class MongoExportSelectionListener extends SelectionAdapter
{
    final JsonExportOptionsPage owner;

    MongoExportSelectionListener(JsonExportOptionsPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The format is set on every event, including one that leaves the mongoexport button
        // unselected.
        owner.settings.setJsonFormat(ExportFormat.JSON_MONGOEXPORT);
        owner.jsonShellButton.setSelection(!owner.mongoexportButton.getSelection());
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
