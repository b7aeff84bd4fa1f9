/*
 * When the results area gains focus, records RESULTS_TAB as the owning tab's focus area and then
 * refreshes its status.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class ResultsFocusListener extends FocusAdapter {
    final MapReduceTab tab;

    ResultsFocusListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.focusArea = FocusArea.RESULTS_TAB;
        tab.refreshStatus();
    }
}
