/*
 * Mirrors a selection in a DocumentComparePanel's source tree onto its target tree by selecting
 * the chosen field's counterpart there.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;

import app.utils.document.DocumentField;

class TreeItemSelectListener extends SelectionAdapter {

    final DocumentComparePanel owner;

    TreeItemSelectListener(DocumentComparePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The source view becomes active on every selection, even when the event has no item or a
        // non-field item and the method then returns early.
        owner.activeView = owner.sourceView;

        if (e.item == null)
            return;

        final Object data = e.item.getData();
        if (!(data instanceof DocumentField))
            return;

        final DocumentField field = ((DocumentField) data).getCounterpart();
        if (field != null) {
            Tree externalTree = owner.targetView.getTreeView().getTree();
            owner.selectFieldItem(externalTree.getItems(), field, externalTree);
        }
    }
}
