/*
 * On selection, marks the top-level tab as the focus area, then passes the owner's results folder
 * to TabCloseUtils so its tabs are closed.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TabCloseUtils;
import app.utils.gui.FocusArea;

class RefreshSelectListener extends SelectionAdapter {

    final MapReduceTab owner;

    RefreshSelectListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusArea.TOP_LEVEL_TAB;
        TabCloseUtils.closeAllTabs(owner.resultsFolder);
    }
}
