package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Enable word wrap" checkbox: toggles word wrap of the panel's filter editor on every click.
 */
class FieldSelectionAdapter extends SelectionAdapter {
    final PartialFilterPanel panel;

    FieldSelectionAdapter(PartialFilterPanel indexOptionsPanel) {
        this.panel = indexOptionsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.jsonEditor.toggleWordWrap();
    }
}
