/*
 * Ticks the checkboxes of the highlighted rows, then reports the change by passing the root node
 * to onSelectionChanged.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

    class TickSelectedListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            controller.checkSelected(true);
            // Called after checkSelected, so the consumer sees the new check states.
            controller.onSelectionChanged.accept(controller.rootNode);
        }

        FieldSelectionPanel controller;

        TickSelectedListener(FieldSelectionPanel controller) {
            this.controller = controller;
        }
    }
