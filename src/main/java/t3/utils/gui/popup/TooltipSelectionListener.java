/*
 * Listens for SWT selection events and hands them to SelectionAdapter's default handling, keeping
 * a reference to its TooltipManager.
 */
package t3.utils.gui.popup;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TooltipSelectionListener extends SelectionAdapter {
    final TooltipManager owner;

    TooltipSelectionListener(TooltipManager owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(@SuppressWarnings("NullableProblems") SelectionEvent selectionEvent) {
        // SelectionAdapter's default method is empty, so selection has no effect here.
        super.widgetSelected(selectionEvent);
    }
}
