/*
 * Copies the auto-primary-key checkbox of an ArchiveSection into the SQL options, then refreshes
 * the preview and runs the section's change action.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondOptionToggleListener extends SelectionAdapter{
    final ArchiveSection owner;

    SecondOptionToggleListener(ArchiveSection section) {
        this.owner = section;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.sqlUnit.getSqlOptions().useAutoPrimaryKey = owner.autoKeyCheckbox.getSelection();
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
