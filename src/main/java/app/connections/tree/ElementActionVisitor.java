/*
 * Carries out the double-click action for each kind of tree node. Folder-like nodes toggle their
 * expansion in the panel, while leaf nodes open a connection, a pending task or a saved bookmark,
 * or accept a share. Feature checks run before the task, bookmark and sharing actions, and return
 * without acting when the check fails. Work finished on background futures is handed back to the
 * display thread before it touches widgets.
 */
package app.connections.tree;

import app.eldanex.gui.AppWindow;
import app.task.ui.TasksTab;
import t3.eldanex.gui.actions.OpenBookmarkDialog;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.ConnectMode;
import t3.utils.history.BookmarkOrigin;
import t3.utils.history.TabType;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;

class ElementActionVisitor implements ElementVisitor {
    final ExplorerPanel panel;

    ElementActionVisitor(ExplorerPanel panel) {
        this.panel = panel;
    }

    @Override
    public void visit(LocalResourcesFolder node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(SharedFolderNode node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(ConnectionsRoot node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(SqlFolderNode node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(TaskFolderNode node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(QueryFolder node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(MongoDbHandler node) {
        // Selectable handlers act like folders; others load their connection asynchronously and
        // connect only if one was produced.
        if (node.isSelectable()) {
            panel.toggleExpanded(node);
        } else {
            node.loadContentAsync2().thenAccept(connection -> {
                if (connection == null) {
                    return;
                }

                TelemetryLogger.INSTANCE.logOpenedConnectionFromMyConnectionResources();
                // The future may complete off the UI thread, so the connect call is posted to the
                // display.
                SwtUtils.asyncExecOnDisplay(() -> panel.getDatabase()
                        .connectInfoWith(connection, true, ConnectMode.MY_RESOURCES));
            });
        }
    }

    @Override
    public void visit(SqlHandler node) {
        // Non-selectable SQL handlers have no double-click action.
        if (node.isSelectable()) {
            panel.toggleExpanded(node);
        }
    }

    @Override
    public void visit(QueryNode node) {
        if (node.isSelectable()) {
            panel.toggleExpanded(node);
        } else {
            if (!AppInfo.checkFeature(panel.getShell(), AppFeature.TASKS)) {
                return;
            }

            // Only pending (not running) tasks are opened: the tasks tab shows them selected.
            if (!node.getItem().isRunning()) {
                TasksTab tasksTab = AppWindow.getInstance().openTasksTabForSelection();
                if (tasksTab != null) {
                    tasksTab.selectItem(node.getItem());
                }
            }
        }
    }

    @Override
    public void visit(RepositoryNode node) {
        if (node.isSelectable()) {
            panel.toggleExpanded(node);
        } else {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }

            // The dialog runs only if the tree still exists when the details arrive; a null
            // bookmark does nothing.
            node.loadDetails()
                    .thenAccept(bookmark -> SwtUtils.syncExecIfAlive(panel.tree, () -> {
                        if (bookmark == null) {
                            return;
                        }

                        // The dialog's return value is read as a tab type ordinal for the
                        // telemetry record.
                        int tabId = new OpenBookmarkDialog(AppWindow.getShell(), bookmark).open();
                        TelemetryLogger.INSTANCE.logBookmarkApplied(TabType.fromOrdinal(tabId),
                                BookmarkOrigin.MY_QUERIES_DOUBLE_CLICK);
                    }));
        }
    }

    @Override
    public void visit(MoreItemsNode node) {
        if (!AppInfo.checkFeature(panel.getShell(), AppFeature.TEAM_SHARING))
            return;

        // Loads the next items, then refreshes the whole viewer so they appear.
        node.load();
        panel.viewer.refresh();
    }

    @Override
    public void visit(QuickShareFolder node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(SharedFolderInvitesNode node) {
        panel.toggleExpanded(node);
    }

    @Override
    public void visit(SharedFolderInviteNode node) {
        if (!AppInfo.checkFeature(panel.getShell(), AppFeature.TEAM_SHARING))
            return;

        node.acceptInvitation();
    }

    @Override
    public void visit(ContainerNode node) {
        if (!AppInfo.checkFeature(panel.getShell(), AppFeature.TEAM_SHARING))
            return;

        // Double-clicking a plain container node accepts its quick share.
        node.acceptQuickShare();
    }

}
