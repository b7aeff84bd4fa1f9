/*
 * Menu action that restores the selected documents. It runs the tab's restoreDocuments inside
 * DialogRunnable.runWithErrorDialog, with the tab's shell as parent.
 */
package app.collection.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.history.DialogRunnable;

class RestoreHistoryListener extends SelectionAdapter {
    final HistoryMenuListener menuListener;

    RestoreHistoryListener(HistoryMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        DialogRunnable.runWithErrorDialog(() -> {
            menuListener.tab.restoreDocuments();
        }, menuListener.tab.getShell());
    }
}
