/*
 * Creates a folder under the folder selected in the save dialog's tree, then shows and reveals it.
 */
package t3.eldanex.gui.actions;

import java.time.Instant;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.ResourceRegistry;

class NewFolderSelectionListener extends SelectionAdapter {
    final SaveQueryDialog dialog;
    final Composite parent;

    NewFolderSelectionListener(final SaveQueryDialog dialog, final Composite parent) {
        this.dialog = dialog;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Does nothing unless the tree exists and has a selection.
        if (this.dialog.folderTree != null && this.dialog.folderTree.getSelectedItem() != null) {
            String newFolderName = "New Folder";
            UUID selectedFolderId = this.dialog.folderUuidOf(this.dialog.folderTree.getSelectedItem());
            assert selectedFolderId != null;
            // The default name "New Folder" is replaced with the result of the dialog's uniqueName
            // for the selected parent.
            newFolderName = this.dialog.uniqueName(selectedFolderId, newFolderName);

            FolderItem newFolder = new FolderItem(newFolderName, Instant.now());
            newFolder.setParentId(selectedFolderId);
            // The tree is refreshed, the parent and its children are laid out again, and the new
            // folder is revealed, but only if it was added to the tree.
            if (ResourceRegistry.moveToTree(newFolder, false)) {
                this.dialog.folderTree.refresh();
                this.parent.layout(true, true);
                this.dialog.folderTree.revealItem(newFolder, true);
            }
        }
    }
}
