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
        // The archive name applies only while the checkbox is selected; clearing it sets the name
        // to null instead of keeping the old text.
        boolean enabled = owner.enableCheck.getSelection();
        owner.archiveNameText.setEnabled(enabled);
        if(enabled) {
            owner.settingsHolder.getSettings().archiveName = owner.archiveNameText.getText();
        } else {
            owner.settingsHolder.getSettings().archiveName = null;
        }
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
