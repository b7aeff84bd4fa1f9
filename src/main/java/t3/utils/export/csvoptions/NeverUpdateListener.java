/*
 * Handles the "never update" choice in a TargetPathUpdateDialog: it sets the dialog's update mode
 * to NEVER_UPDATE and turns off its auto-update flag, writing the owner's fields directly without
 * closing the dialog.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.TargetUpdateMode;

class NeverUpdateListener extends SelectionAdapter {
    final TargetPathUpdateDialog owner;

    NeverUpdateListener(TargetPathUpdateDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateMode = TargetUpdateMode.NEVER_UPDATE;
        owner.autoUpdate = false;
    }
}
