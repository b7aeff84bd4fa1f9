package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection calls findPrevious on the panel; the event is ignored.
 */
class ApplyOnSelect extends SelectionAdapter {

    final FilterPanel panel;

    ApplyOnSelect(final FilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        this.panel.findPrevious();
    }
}
