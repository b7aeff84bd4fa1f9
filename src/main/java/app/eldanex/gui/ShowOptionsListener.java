/*
 * Selection listener whose handler asks the window held by the tree view to copy the selected
 * collection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOptionsListener extends SelectionAdapter {
    final ConnectionTreeView ref;

    ShowOptionsListener(ConnectionTreeView connectionTreeView) {
        this.ref = connectionTreeView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ref.appWindow.copySelectedCollection();
    }

}
