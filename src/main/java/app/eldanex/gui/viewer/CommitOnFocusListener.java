/*
 * Watches the skip field. Losing focus reads its number through TextIntHelper, with lastSkip as
 * fallback, and saves the tab state; gaining focus calls showWindow to run deferred work.
 */
package app.eldanex.gui.viewer;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.verify.TextIntHelper;

class CommitOnFocusListener extends FocusAdapter
{
    CommitOnFocusListener(GridFsViewTab panel)
    {
        this.panel = panel;
    }

    /**
     * Update our index.
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        TextIntHelper.readClampedInt(panel.skipText, panel.lastSkip);
        panel.saveOwnState();
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        panel.showWindow();
    }

    final GridFsViewTab panel;
}
