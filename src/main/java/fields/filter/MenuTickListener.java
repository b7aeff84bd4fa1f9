/*
 * Ticks every field in the panel's current selection when the attached widget is selected, by
 * calling tickSelected(true).
 */
package fields.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuTickListener extends SelectionAdapter {
    final FieldSelectorPanel panel;

    MenuTickListener(final FieldSelectorPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.tickSelected(true);
    }
}
