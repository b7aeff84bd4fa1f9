package t3.utils.export.csvoptions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Master switch for the archive extras: turning it off forces both sub-options false, and turning
 * it on takes their current checkbox states again.
 */
class ExtraOptionsToggleListener extends SelectionAdapter{
    final ArchiveSection owner;

    ExtraOptionsToggleListener(ArchiveSection section) {
        this.owner = section;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        boolean checker = owner.extraOptionsButton.getSelection();
        owner.archiveItem.getArchiveSettings().extraOptionsEnabled = checker;
        if(!checker){
            owner.archiveItem.getArchiveSettings().firstOptionEnabled=false;
            owner.archiveItem.getArchiveSettings().secondOptionEnabled=false;
        }else{
            owner.archiveItem.getArchiveSettings().firstOptionEnabled= owner.firstOptionButton.getSelection();
            owner.archiveItem.getArchiveSettings().secondOptionEnabled= owner.secondOptionButton.getSelection();
        }
        // The sub-option buttons keep their checked state while disabled, so re-enabling restores
        // it.
        owner.firstOptionButton.setEnabled(checker);
        owner.secondOptionButton.setEnabled(checker);
        owner.refreshPreview();
        owner.changeAction.run();
    }
}
