/*
 * When a job results control gains focus, records the results tab area as the focus area of the
 * results tab's owner.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class JobResultsFocusListener extends FocusAdapter {

    final JobResultsTab owner;

    JobResultsFocusListener(JobResultsTab owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.owner.focusArea = FocusArea.RESULTS_TAB;
    }
}
