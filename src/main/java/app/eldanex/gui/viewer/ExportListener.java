/*
 * Handles the delete tool button: it calls showWindow on the tab, then removeFiles, which confirms
 * with the user before deleting the selected GridFS files.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportListener extends SelectionAdapter
{
    /**
     * @param panel The panel's entry point.
     */
    ExportListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        panel.removeFiles();
    }

    final GridFsViewTab panel;
}
