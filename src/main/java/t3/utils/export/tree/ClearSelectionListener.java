/*
 * Empties the field tree's selection by setting StructuredSelection.EMPTY straight on the panel's
 * fieldTree viewer. Only the highlighted rows change; checkbox states are left as they are.
 */
package t3.utils.export.tree;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    /**
     * Button handler that clears the selection through the shared FieldSelectionPanel.
     */
    class ClearSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            treeController.fieldTree.setSelection(StructuredSelection.EMPTY);
        }

        FieldSelectionPanel treeController;

        ClearSelectionListener(FieldSelectionPanel treeController) {

            this.treeController = treeController;
        }
    }
