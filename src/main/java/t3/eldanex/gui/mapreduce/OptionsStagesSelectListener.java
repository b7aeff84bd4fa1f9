/*
 * On a selection in an options tab, marks the stages area as the focus area of that tab's owner.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusArea;

class OptionsStagesSelectListener extends SelectionAdapter {

    final OptionsTab tab;

    OptionsStagesSelectListener(OptionsTab owner) {
        super();
        this.tab = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.owner.focusArea = FocusArea.STAGES;
    }
}
