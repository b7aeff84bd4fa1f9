package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class ResultsFocusListener2 extends FocusAdapter {

    final JobResultsTab owner;

    ResultsFocusListener2(JobResultsTab owner) {
        super();
        this.owner = owner;
    }

    /**
     * Records the results tab as focused whenever a watched control gains focus.
     */
    @Override
    public void focusGained(FocusEvent e) {
        owner.owner.focusArea = FocusArea.RESULTS_TAB;
    }
}
