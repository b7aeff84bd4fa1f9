/*
 * Selection listener for TargetPathUpdateDialog that switches the stored mode to ALWAYS_UPDATE and
 * turns auto-update on by writing the dialog's fields directly.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.TargetUpdateMode;

class UpdateModeListener extends SelectionAdapter {
    final TargetPathUpdateDialog dialog;

    UpdateModeListener(TargetPathUpdateDialog targetDialog) {
        dialog = targetDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        dialog.updateMode = TargetUpdateMode.ALWAYS_UPDATE;
        dialog.autoUpdate = true;
    }
}
