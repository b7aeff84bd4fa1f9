/*
 * Context-menu handler for Save To Disk: it calls saveFilesToDisk on the tab, which prompts for a
 * target directory.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenViewListener extends SelectionAdapter
{
    OpenViewListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.saveFilesToDisk();
    }

    final GridFsViewTab panel;
}
