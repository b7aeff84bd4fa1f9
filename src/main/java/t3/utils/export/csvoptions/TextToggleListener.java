package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TextToggleListener extends SelectionAdapter {
    final ArchiveSection owner;

    TextToggleListener(ArchiveSection owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The schema name applies only while the checkbox is selected; clearing it sets the name
        // to null instead of keeping the old text.
        boolean enabled = owner.schemaCheckbox.getSelection();
        owner.schemaText.setEnabled(enabled);
        if(enabled) {
            owner.sqlUnit.getSqlOptions().schemaName = owner.schemaText.getText();
        } else {
            owner.sqlUnit.getSqlOptions().schemaName = null;
        }
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
