/*
 * On selection, marks the top-level tab as focused and asks the selected stage's control to show
 * its input when that control is Displayable.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.FocusArea;

class TabSelectListener extends SelectionAdapter {

    final MapReduceTab owner;

    TabSelectListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.focusArea = FocusArea.TOP_LEVEL_TAB;

        CTabItem item = owner.stagesFolder.getSelection();

        // With no selected stage, or with a control that is not Displayable, the handler only sets
        // the focus area.
        if (item != null) {
            Control c = item.getControl();
            if (c instanceof Displayable) {
                ((Displayable) c).showInput();
            }
        }
    }
}
