/*
 * Handles the last-page button: after showWindow it calls runQuery with -1 as the skip, which
 * runQuery forwards unchanged to the connection manager's find call.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetPageListener extends SelectionAdapter
{
    /**
     * @param panel The panel's entry point.
     */
    ResetPageListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        panel.runQuery(-1);
    }

    final GridFsViewTab panel;
}
