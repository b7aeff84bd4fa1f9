package t3.eldanex.gui.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * "Copy Field Path": copies the path of the selected field; the selection event itself carries
 * no data here.
 */
class PathSelectListener extends SelectionAdapter {

    final CurrentOpsTab owner;

    PathSelectListener(CurrentOpsTab tgt) {
        this.owner = tgt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onAdd(ValueDisplayMode.FIELD_PATH);
    }

}
