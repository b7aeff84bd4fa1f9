/*
 * Filter-text listener that calls the panel's applyFilter through a DelayedTask instead of on each
 * keystroke; the delayed task is scheduled on every text change. The disposed check skips
 * filtering once the panel has been disposed.
 */
package t3.utils.export.ui;

import app.utils.DelayedTask;
import app.utils.gui.FilterChangeListener;

class ItemContext implements FilterChangeListener
{
    private final DelayedTask delayedTask;
    final TreeViewPanel panel;

    ItemContext(TreeViewPanel panel)
    {
        this.panel = panel;
        delayedTask = new DelayedTask(() ->
            {
                if (!panel.isDisposed())
                {
                    panel.applyFilter();
                }
            }, 300L,
            "FilterTableTree - search delay"
            );
    }

    @Override
    public void textChanged()
    {
        delayedTask.schedule();
    }
}
