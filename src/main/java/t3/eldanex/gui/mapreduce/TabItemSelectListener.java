/*
 * Handles selection of an item in a map-reduce tab. It activates the selected CTabItem and marks
 * the stages area as focused, then refreshes the tab state and saves the owner's state.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

import app.utils.gui.FocusArea;

class TabItemSelectListener extends SelectionAdapter {
    final MapReduceTab owner;
    
    TabItemSelectListener(MapReduceTab owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Widget item = e.item;

        // An item that is not a CTabItem, or a null item, skips activation, but focus, tab state
        // and saving still go ahead.
        if (item instanceof CTabItem) {
            owner.activateItem((CTabItem) item);
        }
        owner.focusArea = FocusArea.STAGES;

        owner.updateTabState(true);
        owner.saveOwnState();
    }
}
