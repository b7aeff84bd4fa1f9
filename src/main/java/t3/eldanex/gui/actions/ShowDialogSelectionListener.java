/*
 * Selection listener that opens the shared folder access dialog for the folder details panel's
 * current resource.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.sharing.roles.SharedFolderAccessDialog;

class ShowDialogSelectionListener extends SelectionAdapter {
    final FolderDetailsPanel owner;

    ShowDialogSelectionListener(FolderDetailsPanel panel) {
        owner = panel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // With no current resource the click does nothing, so the dialog is never built without a
        // resource.
        if (owner.currentResource != null) {
            new SharedFolderAccessDialog(owner.currentResource).open();
        }
    }
}
