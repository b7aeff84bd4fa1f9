/*
 * Refreshes the owning map-reduce tab's status whenever the watched control gains focus, without
 * changing its focus area.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class CompletionDefinition extends FocusAdapter {
    final MapReduceStageTab tab;

    CompletionDefinition(MapReduceStageTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent event) {
        tab.owner.refreshStatus();
    }
}
