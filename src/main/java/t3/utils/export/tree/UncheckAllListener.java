/*
 * Same wiring as CheckAllListener but with false, clearing all ticks via setAllChecked on the
 * panel supplied at construction, with no state of its own.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

 /**
  * Button handler that unchecks every item through the shared FieldSelectionPanel.
  */
 class UncheckAllListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            treeController.setAllChecked(false);
        }

        FieldSelectionPanel treeController;

        UncheckAllListener(FieldSelectionPanel treeController) {

            this.treeController = treeController;
        }
    }
