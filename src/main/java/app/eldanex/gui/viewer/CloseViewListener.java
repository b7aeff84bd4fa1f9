/*
 * Context-menu handler for Remove File(s): it calls removeFiles, which asks the user to confirm
 * before deleting the selection.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseViewListener extends SelectionAdapter
{
    CloseViewListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.removeFiles();
    }

    final GridFsViewTab panel;
}
