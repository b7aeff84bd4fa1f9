/*
 * Context-menu handler for Add Files: it calls addFiles on the tab, which opens the file dialog
 * unless the tab is busy.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearListener extends SelectionAdapter
{
    ClearListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.addFiles();
    }

    final GridFsViewTab panel;
}
