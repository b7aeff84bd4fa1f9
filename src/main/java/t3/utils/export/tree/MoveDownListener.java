package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Moves the selected fields down through the panel.
 */
class MoveDownListener extends SelectionAdapter {
    FieldSelectionPanel controller;

    MoveDownListener(FieldSelectionPanel controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The panel decides what moves; the event itself is not read.
        controller.moveSelectedDown();
    }
}
