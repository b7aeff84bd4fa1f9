package t3.eldanex.gui.actions;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.connections.tree.ElementVisitor;
import app.connections.tree.LocalResourcesFolder;
import app.connections.tree.RepositoryNode;
import app.connections.tree.SharedFolderNode;
import app.connections.tree.TreeNode;
import app.eldanex.gui.AppWindow;
import eldanex.gui.recent.FolderItem;
import eldanex.gui.recent.HistoryItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.history.ActionLocation;
import t3.utils.history.BookmarkOrigin;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.history.TabType;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Fills the bookmark panel's context menu for the node under the mouse: folders offer new
 * queries and folders, bookmarks offer open, edit, rename, duplicate and delete. Items follow the
 * same enablement as the panel's keyboard shortcuts.
 */
class ContextMenuPopulator implements ElementVisitor {
    final BookmarkPanel panel;
    final Menu menu;
    final boolean containerContext;
    final TreeSelectionState state;

    /**
     * containerContext gates the new query and new folder items; state is the selection snapshot
     * that every item's enablement reads.
     */
    ContextMenuPopulator(BookmarkPanel panel, Menu menu, boolean containerContext, TreeSelectionState state) {
        this.panel = panel;
        this.menu = menu;
        this.containerContext = containerContext;
        this.state = state;
    }

    @Override
    public void visit(LocalResourcesFolder node) {
        addFolderItems(node);
    }

    @Override
    public void visit(SharedFolderNode node) {
        addFolderItems(node);
    }

    @Override
    public void visit(RepositoryNode node) {
        if (node.isSelectable()) {
            // A bookmark folder: new entries inside it, and renaming or deleting the folder itself.
            addFolderItems(node);
            new MenuItem(menu, SWT.SEPARATOR);
            panel.createMenuItem(menu, "&Rename folder", GuiIcon.Edit, e -> panel.renameItem(node))
                .setEnabled(state.singleSelected);
            return;
        }

        // Open needs exactly one bookmark selected; a selected folder or an all-container
        // selection disables it.
        panel.createMenuItem(menu, "&Open", GuiIcon.Open, e -> openBookmark(node))
            .setEnabled(state.singleSelected && !state.hasFolderSelected && !state.allContainersSelected);
        // The dialog runs while the telemetry arguments are evaluated, so the logger receives its
        // result after the dialog closes.
        panel.createMenuItem(menu, "&Edit", GuiIcon.Edit, e -> TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(
                panel.getTabType(), ActionLocation.QUERIES_CONTEXT_MENU, panel.openItemDialog(node)))
            .setEnabled(state.singleSelected && !state.hasFolderSelected);
        panel.createMenuItem(menu, "Re&name", null, e -> TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(
                panel.getTabType(), ActionLocation.QUERIES_CONTEXT_MENU, panel.renameItem(node)))
            .setEnabled(state.singleSelected && !state.hasFolderSelected);
        new MenuItem(menu, SWT.SEPARATOR);
        // Duplicating is only offered when the panel's context is a BookmarkTab.
        panel.createMenuItem(menu, "D&uplicate", GuiIcon.Duplicate, e -> panel.duplicateSelected())
            .setEnabled(state.anySelected && !state.hasFolderSelected && panel.context instanceof BookmarkTab);
        panel.createMenuItem(menu, "&Delete", GuiIcon.Delete, e -> {
                // The selection moves to the root only when deleteSelected reports true.
                if (panel.deleteSelected()) {
                    panel.selectRoot();
                }
            })
            .setEnabled(state.anySelected && !state.hasFolderSelected);
    }

    /**
     * New query and new folder inside the given folder node; only offered for a single folder
     * selection.
     */
    private void addFolderItems(TreeNode node) {
        panel.createMenuItem(menu, "New &query", GuiIcon.NewQueryIcon, e -> {
                // Expanding first lets the entry created inside show under an open folder.
                panel.ensureExpanded(node);
                if (panel.createIn(node)) {
                    TelemetryLogger.INSTANCE.logBookmarkAdded(panel.getTabType(), ActionLocation.NEW_QUERY_CONTEXT_MENU);
                }
            })
            .setEnabled(containerContext && state.allSelectedFlagged && panel.context instanceof BookmarkTab);
        panel.createMenuItem(menu, "New &folder", GuiIcon.NewBookmarkFolder, e -> {
                // The callback cannot assign a local variable, so the saved folder is passed out
                // through this reference.
                final AtomicReference<HistoryItem> created = new AtomicReference<>();
                panel.ensureExpanded(node);
                QueryFolderDialogs.addFolder(node, AppWindow.getShell(), (BiConsumer<Boolean, FolderItem>) (saved, folder) -> {
                    if (saved) {
                        created.set(folder);
                    }
                });
                // Read right after addFolder returns: a cancelled or unsaved dialog leaves it null
                // and the selection unchanged.
                if (created.get() != null) {
                    panel.refreshSelectionForId(created.get().getId());
                }
            })
            .setEnabled(containerContext && state.allSelectedFlagged);
    }

    private void openBookmark(RepositoryNode node) {
        List<RepositoryNode> selected = panel.selectedBookmarkItems();
        // With bookmarks selected, the first selected one opens rather than the clicked node; an
        // empty selection falls back to the node.
        RepositoryNode target = selected.isEmpty() ? node : selected.get(0);
        // The same path as a double click: the item loads first, the dialog opens on the UI thread.
        target.loadDetails().thenAccept(item -> panel.getDisplay().asyncExec(() -> {
            // The panel may be disposed while the details load.
            if (!panel.isDisposed()) {
                int tabOrdinal = new OpenBookmarkDialog(AppWindow.getShell(), item).open();
                // Telemetry records the tab type that the dialog returned as an ordinal.
                TelemetryLogger.INSTANCE.logBookmarkApplied(TabType.fromOrdinal(tabOrdinal), BookmarkOrigin.QUERY_MANAGER_CONTEXT_MENU);
            }
        }));
    }
}
