/*
 * Handles the status strip's cancel button by calling cancelOperation, which asks the connection
 * manager to cancel only while the tab is busy.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenHelpListener extends SelectionAdapter
{
    OpenHelpListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.cancelOperation();
    }

    final GridFsViewTab panel;
}
