/*
 * Clears the tick on every field of the panel when the attached widget is selected, by calling
 * tickAll with false.
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeselectAllListener extends SelectionAdapter {
    final FieldSelectorPanel panel;

    DeselectAllListener(final FieldSelectorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.tickAll(false);
    }
}
