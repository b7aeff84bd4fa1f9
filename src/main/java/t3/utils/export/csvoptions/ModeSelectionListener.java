/*
 * Selection handler for the JSON page's no-commas choice; when that button is selected it turns
 * off both array export and commas between documents, then refreshes the preview and runs the
 * change callback.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ModeSelectionListener extends SelectionAdapter
{
    final JsonExportOptionsPage owner;

    ModeSelectionListener(JsonExportOptionsPage owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the no-commas choice is handled; it clears both array and comma mode.
        if (owner.noCommasButton.getSelection())
        {
            owner.settings.setExportAsArray(false);
            owner.settings.setCommasBetweenDocuments(false);
            owner.refreshPreview();
            owner.changeAction.run();
        }
    }
}
