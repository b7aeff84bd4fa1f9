/*
 * Ticks every checkbox in the field tree through setAllChecked(true) on the panel, the same call
 * CheckAllListener makes, once per button selection.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class SelectAllListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            controller.setAllChecked(true);
        }

        FieldSelectionPanel controller;

        SelectAllListener(FieldSelectionPanel controller) {
            this.controller = controller;
        }
    }
