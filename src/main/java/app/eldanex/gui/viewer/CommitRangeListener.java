/*
 * Watches the limit field. Losing focus reads it through TextIntHelper with lastLimit as fallback
 * and 1000, equal to the tab's MAX_LIMIT, as third argument, then saves the tab state; gaining
 * focus calls showWindow.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.verify.TextIntHelper;

class CommitRangeListener extends FocusAdapter
{
    CommitRangeListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    /**
     * Update our page size.
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        TextIntHelper.readClampedInt(panel.limitText, panel.lastLimit, 1000);
        panel.saveOwnState();
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        panel.showWindow();
    }

    final GridFsViewTab panel;
}
