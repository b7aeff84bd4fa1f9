/*
 * Reacts to the stage tab's checkbox in three steps, in this order: it pushes the checkbox
 * selection into setUseInJob, marks the owner modified, then saves the tab's state.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {
    final MapReduceStageTab tab;

    CheckboxSelectionListener(MapReduceStageTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.setUseInJob(tab.toggleButton.getSelection());
        tab.owner.setModified(true);
        tab.saveOwnState();
    }
}
