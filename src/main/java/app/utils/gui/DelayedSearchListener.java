/*
 * Delays searching in a filter panel's find field. Each text change calls schedule on a
 * DelayedTask built with a 300 ms delay. When the task runs, it resets the panel's search and then
 * searches the field's current text with 1024 as the second argument.
 */
package app.utils.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import app.utils.DelayedTask;

class DelayedSearchListener implements ModifyListener {

    private final DelayedTask delayedTask;
    final FilterPanel panel;

    DelayedSearchListener(final FilterPanel panel) {
        this.panel = panel;
        this.delayedTask = new DelayedTask(() -> {
            // The panel may have been disposed during the delay, in which case the task does
            // nothing.
            if (!panel.isDisposed()) {
                panel.resetSearch();
                panel.search(panel.findText.getText(), 1024);
            }
        }, 300L, "SearchValueComposite - search delay");
    }

    @Override
    public void modifyText(final ModifyEvent e) {
        this.delayedTask.schedule();
    }
}
