/*
 * Keeps the two document trees in step when the source tree selection changes. It marks the source
 * view active, selects the chosen field's counterpart in the target tree, and resets the copy
 * buttons so that only copying toward the target can be enabled.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.utils.document.DocumentField;
import t3.utils.endpoint.Endpoint;

class DocumentTreeSelectListener extends SelectionAdapter {

    final SyncViewContainer owner;

    DocumentTreeSelectListener(SyncViewContainer owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.activeView = owner.sourceView;

        final Widget item = e.item;
        if (item != null && item.getData() instanceof DocumentField) {
            final DocumentField field = ((DocumentField) item.getData()).getCounterpart();
            if (field != null) {
                Tree externalTree = owner.targetView.getTreeView().getTree();
                owner.selectFieldItem(externalTree.getItems(), field, externalTree);
            }
        }

        // The buttons are updated even when there was no item or no counterpart was found.
        owner.copySelectedToTargetButton.setEnabled(owner.isSyncAllowed(Endpoint.SOURCE) && owner.canSyncAll());
        owner.copySelectedToSourceButton.setEnabled(false);
    }

}
