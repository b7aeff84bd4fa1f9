/*
 * Mirrors a selection into the source tree: when the selected item holds a document field with a
 * counterpart, selectFieldItem searches the source tree's top-level items for that counterpart.
 * The target view is made active first on every event, even when the item is null, holds other
 * data or has no counterpart.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.utils.document.DocumentField;

class TreeSelectionSync extends SelectionAdapter {
    TreeSelectionSync(final DocumentComparePanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        owner.activeView = owner.targetView;
        final Widget t = selectionevent.item;
        if (t != null) {
            Object o = t.getData();
            if (o instanceof DocumentField) {
                final DocumentField f = ((DocumentField) o).getCounterpart();
                if (f != null) {
                    final Tree tree = owner.sourceView.getTreeView().getTree();
                    owner.selectFieldItem(tree.getItems(), f, tree);
                }
            }
        }
    }

    final DocumentComparePanel owner;
}
