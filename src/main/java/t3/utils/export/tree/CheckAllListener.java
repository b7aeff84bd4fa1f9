package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    /**
     * Button handler that checks every item through the shared SelectionController.
     */
    class CheckAllListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            treeController.checkAll();
        }

        SelectionController treeController;

        CheckAllListener(SelectionController treeController) {

            this.treeController = treeController;
        }
    }
