/*
 * Forwards each button selection to refresh() on the SelectionController passed in; it holds no
 * other state and does no work itself.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class RefreshListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            treeController.refresh();
        }

        SelectionController treeController;

        RefreshListener(SelectionController treeController) {

            this.treeController = treeController;
        }
    }
