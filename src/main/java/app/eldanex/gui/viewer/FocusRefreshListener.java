/*
 * Calls the tab's showWindow whenever the watched control gains focus, which first runs any
 * deferred work and then applies the window's show flags.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter
{
    /**
     * @param panel The panel's entry point.
     */
    FocusRefreshListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        panel.showWindow();
    }

    final GridFsViewTab panel;
}
