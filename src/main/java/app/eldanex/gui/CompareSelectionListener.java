/*
 * On selection, hands off to the application window's compare-selection action, and keeps no state
 * beyond the tree view that owns it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompareSelectionListener extends SelectionAdapter {

    final ConnectionTreeView window;


    CompareSelectionListener(ConnectionTreeView window) {
        this.window = window;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        this.window.appWindow.compareSelection();
    }
}
