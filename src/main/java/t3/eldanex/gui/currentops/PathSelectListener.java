package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Switches the tab's value display to field paths; the selection event itself carries no data
 * here.
 */
class PathSelectListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    PathSelectListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setDisplayMode(ValueDisplayMode.FIELD_PATH);
    }

}
