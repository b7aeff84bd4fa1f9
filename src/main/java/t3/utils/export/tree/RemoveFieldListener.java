/*
 * Each selection of the bound button calls removeCustomField on the panel given at construction;
 * the handler itself picks no field.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class RemoveFieldListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            controller.removeCustomField();
        }

        FieldSelectionPanel controller;

        RemoveFieldListener(FieldSelectionPanel controller) {
            this.controller = controller;
        }
    }
