/*
 * Selection handler that refreshes the live collection view and then, if the current menu state
 * has no view JSON, asks the user to pick a specific document; otherwise it loads the view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class ViewSelectionListener extends SelectionAdapter {
    final LiveCollectionView view;

    ViewSelectionListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        view.refreshNow();
        if (!view.currentMenuState().hasViewJson()) {
            MessageDialogs.showInformation(view.getShell(), "View", "Please select the specific document to view.");
        } else {
            view.onLoad();
        }
    }
}
