/*
 * On selection, calls replaceAll on the filter panel, but only when its find text is not empty.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchOnSelect extends SelectionAdapter {
    final FilterPanel panel;

    SearchOnSelect(FilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.findText.getText().isEmpty()) {
            return;
        }

        panel.replaceAll();
    }
}
