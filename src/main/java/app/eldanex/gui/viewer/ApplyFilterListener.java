/*
 * Handles the edit-metadata tool button: it calls showWindow first, then editMetadata, which opens
 * the JSON dialog for the single selected file.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyFilterListener extends SelectionAdapter
{
    ApplyFilterListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        panel.editMetadata();
    }

    final GridFsViewTab panel;
}
