package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener for the table selection link in the {@link ConfirmDialog}.
 */
class SettingsStore extends SelectionAdapter {
    final ConfirmActions actions;
    final ConfirmDialog dialog;

    SettingsStore(final ConfirmDialog confirm, final ConfirmActions actions) {
        dialog = confirm;
        this.actions = actions;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Forwards the link selection to onCancel of the actions given at construction.
        actions.onCancel();
    }
}
