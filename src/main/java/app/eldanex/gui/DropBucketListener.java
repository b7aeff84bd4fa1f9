/*
 * Selection listener that, when its widget is selected, asks the window held by the tree view to
 * drop the currently selected buckets.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropBucketListener extends SelectionAdapter {
    final ConnectionTreeView ref;

    DropBucketListener(ConnectionTreeView connectionTreeView) {
        this.ref = connectionTreeView;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ref.appWindow.dropSelectedBuckets();
    }

}
