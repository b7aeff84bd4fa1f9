/*
 * On selection, calls the container's syncTopItem with the two trees in the order the constructor
 * received them, so swapping the arguments changes which tree is passed first.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

class TreeExpandSyncListener extends SelectionAdapter {
    final Tree tree1;
    final Tree tree2;
    TreeExpandSyncListener(SyncViewContainer container, Tree tree,
            Tree tree2) {
        owner = container;
        this.tree1 = tree;
        this.tree2 = tree2;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.syncTopItem(tree1,tree2);
    }

    final SyncViewContainer owner;

}
