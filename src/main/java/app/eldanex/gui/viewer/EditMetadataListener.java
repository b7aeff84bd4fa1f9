package app.eldanex.gui.viewer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens metadata editing for the selected entry on the owning tab.
 */
class EditMetadataListener extends SelectionAdapter {
    final GridFsViewTab2 owner;
    EditMetadataListener(GridFsViewTab2 owner) { this.owner = owner; super(); }
    public void widgetSelected(SelectionEvent event) { owner.editMetadata(); }
}
