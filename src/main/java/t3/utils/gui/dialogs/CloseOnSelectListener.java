package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the crash dialog on selection without sending the report, unlike OkSelectionListener.
 */
class CloseOnSelectListener extends SelectionAdapter {

    final FieldValueDialog dialog;

    CloseOnSelectListener(FieldValueDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.close();
    }
}
