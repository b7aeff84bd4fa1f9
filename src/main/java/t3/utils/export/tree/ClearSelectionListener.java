package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    /**
     * Button handler that clears the selection through the shared SelectionController.
     */
    class ClearSelectionListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            treeController.clearSelection();
        }

        SelectionController treeController;

        ClearSelectionListener(SelectionController treeController) {

            this.treeController = treeController;
        }
    }
