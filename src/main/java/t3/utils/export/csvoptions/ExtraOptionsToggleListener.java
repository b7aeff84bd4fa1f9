/*
 * Handles the create-table checkbox of an ArchiveSection: it stores the choice in the SQL options,
 * makes the drop-table and auto-primary-key options depend on it, then refreshes the preview and
 * runs the change action.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtraOptionsToggleListener extends SelectionAdapter{
    final ArchiveSection owner;

    ExtraOptionsToggleListener(ArchiveSection section) {
        this.owner = section;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        boolean checker = owner.createTableCheckbox.getSelection();
        owner.sqlUnit.getSqlOptions().useCreateTableStmt = checker;
        // Unchecking forces both dependent options off but keeps their checkbox states, which are
        // read back when create-table is checked again.
        if(!checker){
            owner.sqlUnit.getSqlOptions().useDropTableStmt=false;
            owner.sqlUnit.getSqlOptions().useAutoPrimaryKey=false;
        }else{
            owner.sqlUnit.getSqlOptions().useDropTableStmt= owner.dropTableCheckbox.getSelection();
            owner.sqlUnit.getSqlOptions().useAutoPrimaryKey= owner.autoKeyCheckbox.getSelection();
        }
        owner.dropTableCheckbox.setEnabled(checker);
        owner.autoKeyCheckbox.setEnabled(checker);
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
