package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Apply button handler; delegates straight to the panel's field type change.
 */
class ApplySelectionListener extends SelectionAdapter {
    final ReschemaPanel view;

    ApplySelectionListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.changeFieldType();
    }
}
