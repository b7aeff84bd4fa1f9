/*
 * When the stages area gains focus, records STAGES as the focus area and refreshes the owning
 * tab's status.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusArea;

class TreeController extends FocusAdapter {
    final MapReduceTab tab;

    TreeController(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.focusArea = FocusArea.STAGES;
        tab.refreshStatus();
    }
}
