/*
 * Turns each button press into one call to setAllChecked(true) on the panel given at construction;
 * the handler keeps no state besides that reference.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    /**
     * Button handler that checks every item through the shared FieldSelectionPanel.
     */
    class CheckAllListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            treeController.setAllChecked(true);
        }

        FieldSelectionPanel treeController;

        CheckAllListener(FieldSelectionPanel treeController) {

            this.treeController = treeController;
        }
    }
