/*
 * On a selection in a stage tab, such as its check box, marks the stages area as the focus area of
 * the owning map-reduce tab.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

class StagesSelectListener extends SelectionAdapter {

    final MapReduceStageTab tab;

    StagesSelectListener(MapReduceStageTab owner) {
        super();
        this.tab = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.owner.focusArea = FocusArea.STAGES;
    }
}
