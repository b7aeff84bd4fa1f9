/*
 * Tool-item selection handler that forwards every selection to the panel's unwindSelectedField,
 * ignoring the event details.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnwindFieldToolListener extends SelectionAdapter {
    final ReschemaPanel view;

    UnwindFieldToolListener(ReschemaPanel view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.unwindSelectedField();
    }
}
