package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting this widget asks the panel to unwind the selected field.
 */
class ExportSelectionListener extends SelectionAdapter {
    final ReschemaPanel controller;

    ExportSelectionListener(ReschemaPanel controller) {
        this.controller = controller;
    }

    public void widgetSelected(SelectionEvent se) {
        controller.unwindSelectedField();
    }

}
