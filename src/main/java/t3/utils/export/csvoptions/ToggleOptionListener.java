/*
 * Selection handler that copies the drop-table checkbox state into the SQL options'
 * useDropTableStmt flag, then refreshes the section's preview and runs its change callback.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleOptionListener extends SelectionAdapter
{
    final ArchiveSection owner;

    ToggleOptionListener(ArchiveSection owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.sqlUnit.getSqlOptions().useDropTableStmt = owner.dropTableCheckbox.getSelection();
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
