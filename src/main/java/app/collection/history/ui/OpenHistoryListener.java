/*
 * Handles the open button of the history tab. It disables the button, refuses shared connections
 * with a notice, and otherwise reloads the tab. If the reload fails with a timeout, store error or
 * illegal state, it turns the button back on and shows the cause.
 */
package app.collection.history.ui;

import java.util.concurrent.TimeoutException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.store.client.StoreException;
import t3.utils.gui.dialogs.MessageDialogs;

class OpenHistoryListener extends SelectionAdapter {
    final CollectionHistoryTab tab;

    OpenHistoryListener(final CollectionHistoryTab tab) {
        super();
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        tab.reloadButton.setEnabled(false);
        try {
            // A null connection skips the shared check and goes straight to reload.
            if (tab.connection != null
                    && CollectionHistoryHelper.isSharedConnection(tab.connection.getId())) {
                MessageDialogs.showInformation(tab
                        .getShell(),
                        "Collection History tab",
                        "Collection History is not available for shared connections.");
                // After the shared-connection notice the method returns with the reload button
                // still disabled.
                return;
            }
            tab.reload();
        } catch (TimeoutException | StoreException | IllegalStateException e) {
            tab.reloadButton.setEnabled(true);
            MessageDialogs.showInformation(tab.getShell(),
                    "Collection History tab", "We can not open Collection History tab for this collection at the moment,"
                            + " please try to open it in a few moments.\n"
                            + e.getMessage());
        }
    }
}
