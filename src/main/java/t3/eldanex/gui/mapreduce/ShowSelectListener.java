/*
 * On selection, marks the top-level tab as the focus area and passes the owning map-reduce tab to
 * TabFileActions.saveAs.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.tabs.TabFileActions;
import app.utils.gui.FocusArea;

class ShowSelectListener extends SelectionAdapter {

    final MapReduceTab owner;

    ShowSelectListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusArea.TOP_LEVEL_TAB;
        TabFileActions.saveAs(owner);
    }
}
