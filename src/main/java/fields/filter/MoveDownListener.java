/*
 * Moves the panel's selected fields one place down each time the attached widget is selected.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {
    final FieldSelectorPanel panel;

    MoveDownListener(final FieldSelectorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.moveDown();
    }
}
