/*
 * Runs showOutput on the stage whose tab is selected, after setting the focus area to
 * TOP_LEVEL_TAB.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.FocusArea;

class ShowOutputListener extends SelectionAdapter {
    final MapReduceTab tab;

    ShowOutputListener(MapReduceTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        tab.focusArea = FocusArea.TOP_LEVEL_TAB;
        CTabItem tabItem = tab.stagesFolder.getSelection();
        // Nothing happens when no stage is selected or its control does not implement Displayable.
        if (tabItem != null) {
            Control selection = tabItem.getControl();
            if (selection instanceof Displayable) ((Displayable) selection).showOutput();
        }
    }
}
