/*
 * Opens the add-folder dialog for the query panel's selected node, then selects the item the
 * dialog produced.
 */
package t3.eldanex.gui.actions;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import eldanex.gui.recent.FolderItem;
import app.connections.tree.TreeNode;
import t3.utils.history.QueryFolderDialogs;

class LoadQuerySelectionListener extends SelectionAdapter {
    final BookmarkTab tab;

    LoadQuerySelectionListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (this.tab.queryPanel != null) {
            TreeNode node = this.tab.queryPanel.getSelectedNode();

            // The callback stores its result here. The reference is read after addFolder returns,
            // so the new item is selected only if the callback has already run with a positive
            // result by then.
            AtomicReference<FolderItem> queryToLoad = new AtomicReference<>();

            if (node != null) {
                // Expands the node first so a new child under it can be shown.
                this.tab.queryPanel.ensureExpanded(node);
                QueryFolderDialogs.addFolder(node, AppWindow.getShell(), (BiConsumer<Boolean, FolderItem>) (dialogResult, scriptFile) -> {
                    if (dialogResult) {
                        queryToLoad.set(scriptFile);
                    }
                });
            }

            // Stays null when nothing is selected, when the dialog is declined, or when the
            // callback has not run yet.
            if (queryToLoad.get() != null) {
                this.tab.queryPanel.refreshSelectionForId(queryToLoad.get().getId());
            }
        }
    }
}
