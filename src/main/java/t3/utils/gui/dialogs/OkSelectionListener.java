package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OkSelectionListener extends SelectionAdapter {

    final FieldValueDialog dialog;

    OkSelectionListener(FieldValueDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The crashSent flag makes sendCrashReport run at most once, even if Send is selected again
        // before the dialog closes.
        if (!dialog.crashSent) {
            dialog.sendCrashReport();
            dialog.crashSent = true;
        }

        dialog.close();
    }
}
