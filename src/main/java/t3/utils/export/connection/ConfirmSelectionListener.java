package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for the unset link in the {@link ConfirmDialog}.
 */
class ConfirmSelectionListener extends SelectionAdapter {
    final ConfirmActions actions;
    final ConfirmDialog dialog;

    ConfirmSelectionListener(final ConfirmDialog confirm, final ConfirmActions actions) {
        dialog = confirm;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Each selection runs onConfirm only; onCancel is never called from this listener.
        actions.onConfirm();
    }
}
