/*
 * On each click, opens the details dialog of the JobResultsTab reached through the parent
 * consumer, parented to that tab's shell.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DetailsSelectionListener extends SelectionAdapter {
    final DetailsButtonConsumer parent;

    DetailsSelectionListener(DetailsButtonConsumer parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        parent.job.openDialog(parent.job.getShell());
    }
}
