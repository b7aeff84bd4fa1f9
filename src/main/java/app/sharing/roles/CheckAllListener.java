/*
 * Marks every node from the owner's content provider as checked when the attached control is
 * selected, walking a copy of the node collection rather than the provider's own.
 */
package app.sharing.roles;

import java.util.ArrayList;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.reschema.CheckState;
import app.connections.tree.TreeNode;

class CheckAllListener extends SelectionAdapter {
    final CheckableTreeEditor owner;

    CheckAllListener(CheckableTreeEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (TreeNode i : new ArrayList<>(owner.contentProvider.getAllNodes())) {
            owner.checkedState.set(i, CheckState.CHECKED);
        }
    }
}
