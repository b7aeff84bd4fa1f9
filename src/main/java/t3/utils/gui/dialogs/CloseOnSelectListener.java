package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Closes the SupportDialog on selection without calling applyChanges, unlike OkSelectionListener.
 */
class CloseOnSelectListener extends SelectionAdapter {

    final SupportDialog dialog;

    CloseOnSelectListener(SupportDialog d) {
        dialog = d;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        dialog.close();
    }
}
