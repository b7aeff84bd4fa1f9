/*
 * Handles toggling of the owner's database checkbox. It enables the name field to match and copies
 * the field's text into the SQL options, or sets the name to null. It then refreshes the preview
 * and runs the change callback.
 */
package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ArchiveNameListener extends SelectionAdapter {

    final ArchiveSection owner;

    ArchiveNameListener(ArchiveSection parent){
        super();
        this.owner = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean prefixOn = owner.databaseCheckbox.getSelection();
        owner.databaseText.setEnabled(prefixOn);

        if(prefixOn) {
            owner.sqlUnit.getSqlOptions().databaseName  = owner.databaseText.getText();
        } else {
            owner.sqlUnit.getSqlOptions().databaseName  = null;
        }

        owner.refreshPreview();
        owner.changeAction.run();
    }

}
