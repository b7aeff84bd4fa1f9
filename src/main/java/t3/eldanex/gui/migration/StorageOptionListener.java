/*
 * Keeps the preview pane's statement kind in step with a combo. The combo's selection index picks
 * an entry from the options list, then the pane updates its document controls and reselects the
 * statement, in that order.
 */
package t3.eldanex.gui.migration;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import t3.utils.sqlexport.SqlStatementType;

/**
 * Updates the selected statement type in response to a combo box choice.
 */
class StorageOptionListener extends SelectionAdapter {
    final Combo combo;
    final List options;
    final StatementPreviewPane panel;

    StorageOptionListener(StatementPreviewPane panel, Combo combo, List options) {
        this.panel = panel;
        this.combo = combo;
        this.options = options;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The options list must be in the same order as the combo items, because the index is used
        // directly.
        int index = combo.getSelectionIndex();
        panel.statementKind = (SqlStatementType) options.get(index);
        panel.updateDocumentControls();
        panel.reselectStatement();
    }

}
