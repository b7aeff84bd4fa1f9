package app.eldanex.gui.index.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards a widget selection to the panel's selection action, so the action runs on every click
 * of the widget.
 */
class FieldSelectionAdapter extends SelectionAdapter {
    final IndexOptionsPanel panel;

    FieldSelectionAdapter(IndexOptionsPanel indexOptionsPanel) {
        this.panel = indexOptionsPanel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.selectionAction.run();
    }
}
