package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RelateActionListener
extends SelectionAdapter {
    final ReschemaPanel panel;

    RelateActionListener(ReschemaPanel panel) {
        this.panel = panel;
    }

    public void widgetSelected(SelectionEvent e) {
        // Runs the relate action on the panel when the control is selected.
        this.panel.relateSelectedCollection();
    }
}
