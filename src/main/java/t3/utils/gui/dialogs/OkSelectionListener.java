package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OkSelectionListener extends SelectionAdapter {

    final SupportDialog dialog;

    OkSelectionListener(SupportDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The applied flag makes applyChanges run at most once, even if OK is selected again
        // before the dialog closes.
        if (!dialog.applied) {
            dialog.applyChanges();
            dialog.applied = true;
        }

        dialog.close();
    }
}
