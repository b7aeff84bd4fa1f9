/*
 * Selection handler for the BSON folder choice: it keeps the archive button in the opposite state
 * of the folder button and tells the owning page to use the BSON folder format.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import app.utils.export.ExportFormat;

class BsonFolderListener extends SelectionAdapter
{
    final Button archiveButton;
    final Button folderButton;
    final MongoDumpOptionsPage owner;

    BsonFolderListener(MongoDumpOptionsPage owner, Button archiveButton, Button folderButton)
    {
        this.owner = owner;
        this.archiveButton = archiveButton;
        this.folderButton = folderButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        archiveButton.setSelection(!folderButton.getSelection());
        // The format is chosen whatever the folder button's state, since this call sits outside
        // any check.
        owner.selectFormat(ExportFormat.BSON_FOLDER);
    }
}
