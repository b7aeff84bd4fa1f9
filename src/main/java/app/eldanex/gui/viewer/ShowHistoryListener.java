/*
 * Handles the save tool button: it brings the tab's window forward with showWindow, then runs
 * saveFilesToDisk for the selected files.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHistoryListener extends SelectionAdapter
{
    /**
     * @param panel The panel's entry point.
     */
    ShowHistoryListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        panel.saveFilesToDisk();
    }

    final GridFsViewTab panel;
}
