/*
 * Restricts the bookmark panel's tree to one root folder chosen in its team combo, or removes the
 * restriction when the first entry is chosen.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import app.connections.tree.TreeNode;
import t3.utils.gui.dialogs.MessageDialogs;

class FolderFilterSelectionListener extends SelectionAdapter {
    final BookmarkPanel panel;

    FolderFilterSelectionListener(BookmarkPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Index 0 means no filter. Index n maps to root node n-1; for example, index 2 selects
        // root node 1.
        if (this.panel.teamCombo.getSelectionIndex() > 0) {
            TreeNode selectedFolder = null;

            try {
                selectedFolder = (TreeNode) this.panel.treeProvider.getRootNodes().get(this.panel.teamCombo.getSelectionIndex() - 1);
            } catch (IndexOutOfBoundsException ex) {
                Logger.debug("Bookmark dropdown filter out of bound");
                MessageDialogs.showError(this.panel.getShell(), "Not Available", "The folder selected in the dropdown is not available.");
                return;
            }


            this.panel.viewer.setFilters(new ItemFilter(this, selectedFolder));
        } else {
            this.panel.viewer.resetFilters();
        }
        // Runs after both setting and clearing filters, so the tree view follows the change.
        this.panel.treeProvider.applyFilterView();
    }
}
