/*
 * Reapplies the panel's own tree selection to the field tree viewer, then refreshes the toolbar.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class RefreshSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            treeController.fieldTree.setSelection(treeController.getTreeSelection());

            // Runs after the selection is set, so the toolbar refresh happens against the
            // selection just applied.
            treeController.refreshToolbar();
        }

        FieldSelectionPanel treeController;

        RefreshSelectionListener(FieldSelectionPanel treeController) {

            this.treeController = treeController;
        }
    }
