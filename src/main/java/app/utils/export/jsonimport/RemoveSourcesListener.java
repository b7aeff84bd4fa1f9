/*
 * Removes the sources currently selected in the JSON import tab when the control this listener is
 * attached to is selected.
 */
package app.utils.export.jsonimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSourcesListener extends SelectionAdapter
{
    final JsonImportTab dialog;

    RemoveSourcesListener(JsonImportTab dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        dialog.removeSelectedSources();
    }
}
