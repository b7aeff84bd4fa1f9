package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

/**
 * Marks the results tab as the focus area and refreshes the status when selected.
 */
class ResultsTabListener extends SelectionAdapter {
    final MapReduceTab view;

    /**
     * Selecting the results tab makes it the focus area, so later status refreshes use it.
     */
    ResultsTabListener(MapReduceTab view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.focusArea = FocusArea.RESULTS_TAB;
        view.refreshStatus();
    }
}
