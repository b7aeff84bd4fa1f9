/*
 * On selection, sets the owning dialog's update mode to ASK_NEXT_TIME and turns off automatic
 * update; it neither closes the dialog nor notifies anything else.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import app.utils.export.TargetUpdateMode;

class SkipUpdateAskNextTimeListener extends SelectionAdapter{
    final TargetPathUpdateDialog owner;

    SkipUpdateAskNextTimeListener(TargetPathUpdateDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.updateMode= TargetUpdateMode.ASK_NEXT_TIME;
        owner.autoUpdate = false;
    }
}
