/*
 * Stores the format picked in the combo into the panel's export options. It maps the combo index
 * back through SqlFormat.availableExportFormats(), the same list that filled the combo.
 */
package t3.utils.export.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.veltavio.SqlFormat;

class FormatSelectionListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
            int selection = panel.formatCombo.getSelectionIndex();
            // The index is clamped to [0, size-1]: with no selection getSelectionIndex returns -1,
            // giving max(0, min(size-1, -1)) = 0, the first format.
            panel.options.sqlFormat = SqlFormat.availableExportFormats().get(Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1, selection)));

        }

    NameFieldHolder panel;

    FormatSelectionListener(NameFieldHolder panel) {
        this.panel = panel;
    }
}
