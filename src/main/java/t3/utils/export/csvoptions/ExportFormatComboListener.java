/*
 * Selection handler that maps the combo's selected index onto the list of available SQL export
 * formats and pushes that format into the SQL options and the query panel before refreshing
 * dependent parts.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import app.veltavio.SqlFormat;

class ExportFormatComboListener extends SelectionAdapter
{
    final Combo combo;
    final ArchiveSection owner;

    ExportFormatComboListener(ArchiveSection owner, Combo combo)
    {
        this.owner = owner;
        this.combo = combo;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        int selectionIndex = combo.getSelectionIndex();
        // The index is clamped into the list: with three formats, -1 (no selection) gives 0 and 5
        // gives 2.
        SqlFormat newFormat = SqlFormat.availableExportFormats().get(Math.max(0, Math.min(SqlFormat.availableExportFormats().size() - 1, selectionIndex)));

        owner.sqlUnit.getSqlOptions().sqlFormat = newFormat;
        owner.queryPanel.setSqlFormat(newFormat);
        // Table name and preview are updated after the format is stored so both use the new
        // format.
        owner.updateTableName();
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
