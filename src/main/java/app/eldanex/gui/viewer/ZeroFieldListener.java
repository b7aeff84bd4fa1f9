/*
 * Handles the first-page button: it writes 0 into the skip field, then showEmptyState reads that 0
 * back, stores it as lastSkip and reruns the query.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ZeroFieldListener extends SelectionAdapter
{
    /**
     * @param panel The panel's entry point.
     */
    ZeroFieldListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        panel.showWindow();
        panel.skipText.setText("0");
        panel.showEmptyState();
    }

    final GridFsViewTab panel;
}
