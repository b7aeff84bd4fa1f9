package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.tableview.SortOrder;

/**
 * Sorts the fields by the order chosen in the combo, which lists the order names.
 */
class SortModeSelectionListener extends SelectionAdapter {
    FieldSelectionPanel panel;

    SortModeSelectionListener(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The combo text must equal a SortOrder constant name exactly, or valueOf throws
        // IllegalArgumentException.
        panel.sortBy(SortOrder.valueOf(panel.sortCombo.getText()));
    }
}
