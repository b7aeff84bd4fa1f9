/*
 * Builds the right-click menus for an explorer tree that holds saved queries, tasks, database
 * connections, shared folders and sharing invites. The buildContextMenu method gets the menu and
 * the clicked node, and a visitor sends each node type to one add…Menu method, which appends items
 * and often marks one as the default item. Many item actions first pass AppInfo.checkFeature at
 * click time. Many then load the node's details or content asynchronously and return to the UI
 * thread before they open a dialog or call a manager singleton. The constructor makes a
 * right-click select the row under the cursor, and setBackground keeps the tree's colour in step
 * with the panel's.
 */
package app.connections.tree;

import static t3.utils.history.ActionLocation.NEW_QUERY_CONTEXT_MENU;
import static t3.utils.history.ActionLocation.QUERIES_CONTEXT_MENU;
import static t3.utils.history.TabType.MY_RESOURCES;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import t3.common.importdialog.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.MenuUtil;
import t3.eldanex.gui.actions.AddNewQueryDialog;
import t3.eldanex.gui.actions.OpenBookmarkDialog;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import eldanex.mongodb.app.AppLauncher;
import app.model.Resource2;
import app.model.ShareableResource;
import app.notification.SharingApi;
import app.sharing.invites.InvitationManager;
import app.sharing.invites.SharedFolderInviteDialog;
import app.sharing.roles.SharedFolderAccessDialog;
import t3.i.c.quickshare.QuickShareDialog;
import t3.veltavio.connection.SqlConnection;
import app.task2.InputDialogs;
import app.task2.TaskManager;
import app.task.ui.TasksTab;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import t3.utils.history.BookmarkOrigin;
import t3.utils.history.BookmarkState;
import t3.utils.history.QueryFolderDialogs;
import t3.utils.history.TabType;
import t3.utils.querydialog.EditQueryDialog;
import t3.utils.querydialog.RenameQueryDialog;
import app.utils.connman.Connection2;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectMode;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.connections.ConnectionStore;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.TextInputDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Explorer panel whose tree gets a themed border, right-click selection and a selection listener,
 * all wired in the constructor.
 */
public class ResourceContextMenu extends ExplorerPanel {
    /**
     * Holds the menu passed to the latest buildContextMenu call; it is assigned before the node is
     * dispatched.
     */
    Menu menu;

    public ResourceContextMenu(AppWindow appWindow, Composite parent, Runnable listener) {
        super(appWindow, parent, WidgetFactory2.treeFactory);
        // The border colour comes from the theme key "smooth-border" and falls back to the system
        // gray. Of the four edge flags passed to drawBorder, only the first is true.
        addPaintListener(e -> SwtUtils.drawBorder(e.gc, this, Theme.resolveColorFrom("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), true, false, false, false));
        tree.addMouseListener(MouseListener.mouseDownAdapter(e -> {
            // only the right mouse button selects the item under the cursor
            if (e.button != 3) {
                return;
            }

            // The lookup uses x = 0 and the click's y, so only the vertical position of the click
            // decides which row is asked for.
            TreeItem item = tree.getItem(new Point(0, e.y));
            // A right-click below the last row finds no item, and the current selection is then
            // left unchanged.
            if (item == null) {
                return;
            }
            // Moves the selection to the right-clicked row. Left and middle clicks were already
            // turned away above and are left to the tree's own handling.
            tree.setSelection(item);
        }));
        tree.addSelectionListener(new RunnableSelectionAdapter(this, listener));
    }

    /**
     * Returns the inherited contentProvider field as it is, with no lookup or copy.
     */
    public ConnectionTreeProvider getAccount() {
        return contentProvider;
    }

    /**
     * Yields a folder only when exactly one item is selected and its data is a SharedFolderNode. A
     * disposed or null tree, an empty selection, a multi-selection or any other node type gives
     * null. For example, selecting two shared folders gives null, and showFolderAccess accepts
     * that null without effect.
     */
    public SharedFolderNode getSelectedFolder() {
        if (SwtUtils.isWidgetDisposedOrNull(tree)) {
            return null;
        }
        TreeItem[] selectedItems = tree.getSelection();
        var selectedItem = selectedItems.length == 1 ? selectedItems[0] : null;
        var selectedObject = selectedItem != null ? selectedItem.getData() : null;
        return selectedObject instanceof SharedFolderNode folder ? folder : null;
    }

    @Override
    public void buildContextMenu(Menu menu, TreeNode node) {
        // Stored before dispatch, so the field already refers to this menu while the builders fill
        // it.
        this.menu = menu;
        node.dispatch(new ElementVisitor() {
            @Override
            public void visit(RepositoryNode node) {
                addQueryMenu(node, menu);
            }

            @Override
            public void visit(QueryFolder node) {
                addQueryFolderMenu(node, menu);
            }

            @Override
            public void visit(QueryNode node) {
                addTaskMenu(node, menu);
            }

            @Override
            public void visit(TaskFolderNode taskItem) {
                addTasksFolderMenu(taskItem, menu);
            }

            @Override
            public void visit(ConnectionsRoot connectionGroup) {
                addSharedConnectionsMenu(connectionGroup, menu);
            }

            @Override
            public void visit(SqlFolderNode connectionGroup) {
                addSharedConnectionsMenu(connectionGroup, menu);
            }

            @Override
            public void visit(SharedFolderNode sharedFolder) {
                addSharedFolderMenu(sharedFolder, menu);
            }

            @Override
            public void visit(MongoDbHandler node) {
                addConnectionMenu(node, menu);
            }

            @Override
            public void visit(SqlHandler sqlHandler) {
                addConnectionFolderMenu(sqlHandler, menu);
            }

            @Override
            public void visit(SharedFolderInviteNode shareInvite) {
                addInviteItems(menu, shareInvite);
            }

            @Override
            public void visit(ContainerNode pendingInvite) {
                addPendingInviteItems(menu, pendingInvite);
            }

            // The two invite categories: quick-share invites and shared-folder invites.
            @Override
            public void visit(QuickShareFolder node) {
                addDeclineAllInvitesItem(menu);
            }

            @Override
            public void visit(SharedFolderInvitesNode node) {
                addInvitesMenu(menu);
            }
        });
    }

    /**
     * A selectable RepositoryNode is handled as a folder: Expand is the default and Rename is
     * offered. A node that isn't selectable is handled as a saved query: Open is the default,
     * followed by Edit, a read-only item and, under the TEAM_SHARING flag, Quick Share.
     */
    private void addQueryMenu(RepositoryNode node, Menu menu) {
        // Set double click / enter action
        if (!node.isSelectable()) {
            addOpenBookmarkItem(node, menu);
        }
        // Tested a second time so that Open is added first and stays above Edit in the menu.
        if (node.isSelectable()) {
            addFolderMenu(node, menu);
        } else {
            addEditBookmarkItem(node, menu);
            // Needs the node's resource to be a ShareableResource; any other type makes this cast
            // throw ClassCastException.
            QueryFolderDialogs.createReadOnlyItem(menu, (ShareableResource) node.getResource(), node.resolveIcon());

            MenuUtil.addSeparatorIfNeeded(menu);
            if (FeatureFlags.TEAM_SHARING.isEnabled()) {
                // The label is built from the node's resolveIcon text. The & before a letter in
                // SWT item text marks that letter as the mnemonic key. The click loads the details
                // first, and shareQuery then runs its own feature and email checks.
                addMenuItem(menu, String.format("&Quick Share %s", node.resolveIcon()),
                        e -> node.loadDetails().thenAccept(resource -> shareQuery(resource, node.resolveIcon().toString())));
            }
        }

        // Manage saved bookmarks
        if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
            // Under the BOOKMARK_MANAGER_TAB flag the manager item follows either branch above,
            // after a separator.
            MenuUtil.addSeparatorIfNeeded(menu);
            addMenuItem(menu, "&Open Query Manager", e -> appWindow.openQueryManager());
        }
    }

    /**
     * Three guards run in order before anything opens: a null resource, the SQL_QUERY feature for
     * SQL bookmarks, then SAVED_QUERIES_AND_HISTORY. The "opened" telemetry event is logged before
     * the details load. The "edited" event is logged after the dialog closes.
     */
    private void addEditBookmarkItem(RepositoryNode node, Menu menu) {
        addMenuItem(menu, String.format("&Edit %s", node.resolveIcon()), e -> {
            if (node.getResource() == null) {
                return;
            }
            // Only bookmarks whose metadata type equals SqlBookmark.defaultType() need the
            // SQL_QUERY feature; other bookmarks skip this check.
            if (SqlBookmark.defaultType().equals(node.getResource().getMetadata().getSpecificType())
                    && !AppInfo.checkFeature(tree.getShell(), AppFeature.SQL_QUERY)) {
                return;
            }
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }

            TelemetryLogger.INSTANCE.logEditBookmarkOpened(MY_RESOURCES, QUERIES_CONTEXT_MENU);
            // loadDetails completes asynchronously, so the dialog is created inside runInUiThread.
            node.loadDetails().thenAccept(resource -> SwtUtils.runInUiThread(() -> {
                EditQueryDialog dialog = new EditQueryDialog(AppWindow.getShell(), resource);
                final BookmarkState bookmarkState;
                // The state comes from the dialog. OK gives the dialog's own result. A cancel
                // after deleting gives BOOKMARK_DELETED. Any other close gives BOOKMARK_NOT_SAVED.
                if (dialog.open() == Window.OK) {
                    bookmarkState = dialog.getResult();
                } else if (dialog.isDeleted()) {
                    bookmarkState = BookmarkState.BOOKMARK_DELETED;
                } else {
                    bookmarkState = BookmarkState.BOOKMARK_NOT_SAVED;
                }
                TelemetryLogger.INSTANCE.logBookmarkEdited(MY_RESOURCES, QUERIES_CONTEXT_MENU, bookmarkState);
            }));
        });
    }

    /**
     * Expand is always the default item. Rename is added only for enabled nodes and checks the
     * SAVED_QUERIES_AND_HISTORY feature at click time.
     */
    private void addFolderMenu(RepositoryNode node, Menu menu) {
        menu.setDefaultItem(createExpandItem(node, menu));
        if (node.isEnabled()) {
            addMenuItem(menu, "&Rename folder", e -> {
                if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                    return;
                }
                // The details load asynchronously, so the dialog is opened back on the UI thread,
                // as in the edit and open actions.
                node.loadDetails().thenAccept(resource -> SwtUtils.runInUiThread(() -> new RenameQueryDialog(AppWindow.getShell(), resource).open()));
            });
        }
    }

    private void addOpenBookmarkItem(RepositoryNode node, Menu menu) {
        // addMenuItem returns the item it creates, so the same call also makes Open the default
        // item run on double-click or Enter.
        menu.setDefaultItem(addMenuItem(menu, String.format("&Open %s", node.resolveIcon()), e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
                return;
            }

            node.loadDetails().thenAccept(resource -> SwtUtils.runInUiThread(() -> {
                int returnCode = new OpenBookmarkDialog(AppWindow.getShell(), resource).open();
                // The dialog's return code is read as a TabType ordinal for telemetry, so the
                // dialog's codes and the TabType order have to line up.
                TelemetryLogger.INSTANCE.logBookmarkApplied(TabType.fromOrdinal(returnCode), BookmarkOrigin.MY_QUERIES_CONTEXT_MENU);
            }));
        }));
    }

    /**
     * A selectable QueryNode is handled as a task folder and any other as a single task. The type
     * word feeds the labels and error titles, for example "&Rename folder" or "Failed to delete
     * task".
     */
    private void addTaskMenu(QueryNode node, Menu menu) {
        if (node.isSelectable()) {
            // Set double-click / enter action
            menu.setDefaultItem(createExpandItem(node, menu));
            addTaskRenameDeleteItems(node, "folder", menu);
        } else {
            addTaskRenameDeleteItems(node, "task", menu);
        }

        MenuUtil.addSeparatorIfNeeded(menu);
        addMenuItem(menu, "&Manage tasks", e -> {
            TasksTab tasksTab = appWindow.openTasksTabForSelection();
            // openTasksTabForSelection can return null; the item is then not selected.
            if (tasksTab != null) {
                tasksTab.selectItem(node.getItem());
            }
        });
    }

    /**
     * Adds a delete action whatever the label says. It checks the TASKS feature, asks for
     * confirmation on a one-element list, then calls TaskManager.deleteTask. Any exception is
     * reported under the given error title.
     */
    private void addTaskItem(Menu menu, String name, QueryNode node, String errorMessage) {
        addMenuItem(menu, name, e -> {
            if (!AppInfo.checkFeature(getShell(), AppFeature.TASKS)) {
                return;
            }

            if (!InputDialogs.confirmDelete(List.of(node.getItem()), AppWindow.getShell())) {
                return;
            }

            try {
                TaskManager.getInstance().deleteTask(node.getItem());
            } catch (Exception exception) {
                MessageDialogs.showError(AppWindow.getShell(), errorMessage, exception);
            }
        });
    }

    /**
     * Rename checks the TASKS feature, then prompts for a name; a null name, such as from
     * cancelling, ends the action. A rename failure shows only the exception message through
     * MessageDialog.openError. A delete failure is passed as the whole exception to
     * MessageDialogs.showError.
     */
    private void addTaskRenameDeleteItems(QueryNode node, String type, Menu menu) {
        addMenuItem(menu, "&Rename " + type, e -> {
            if (!AppInfo.checkFeature(getShell(), AppFeature.TASKS)) {
                return;
            }

            String name = InputDialogs.promptNewName(node.getItem(), getShell());
            if (name == null) {
                return;
            }

            try {
                TaskManager.getInstance().renameTask(node.getItem(), name);
            } catch (Exception exception) {
                MessageDialog.openError(AppWindow.getShell(), "Failed to rename " + type, exception.getMessage());
            }
        });
        addTaskItem(menu, "&Delete " + type, node, "Failed to delete " + type);
    }

    /**
     * A selectable SqlHandler is treated as a folder: Expand is the default and Rename is offered.
     * Any other SqlHandler is treated as a connection and gets Edit. Delete and Create new
     * connection appear only for enabled nodes. Manage connections is always added.
     */
    private void addConnectionFolderMenu(SqlHandler node, Menu menu) {
        if (node.isSelectable()) {
            addConnectionRenameItem(node, menu);
        } else {
            addConnectionEditItem(node, menu);
        }

        if (node.isEnabled()) {
            addConnectionDeleteItem(node, menu);
        }

        MenuUtil.addSeparatorIfNeeded(menu);
        if (FeatureFlags.TEAM_SHARING.isEnabled()) {
            // Quick Share is offered only for single connections, never for selectable folder
            // nodes.
            if (!node.isSelectable()) {
                addMenuItem(menu, "&Quick Share connection",
                        e -> node.loadContentAsync2().thenAccept(connection -> shareQuery(connection, "connection")));
            }
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        addMenuItem(menu, "&Manage connections", e -> node.loadContentAsync2()
                .thenAccept(connection -> SwtUtils.runInUiThread(() -> getDatabase().openSqlEditor(connection))));

        // Every item after this point is for enabled nodes only, so the early return leaves Create
        // new connection out and keeps it last when present.
        if (!node.isEnabled()) {
            return;
        }
        addMenuItem(menu, "&Create new connection", e -> node.loadContentAsync2()
                .thenAccept(connection -> SwtUtils.runInUiThread(() -> getDatabase().openSqlEditorNewWindow(connection))));
    }

    /**
     * Gated by the SQL_IMPORT feature. The connection is loaded asynchronously, then confirmDelete
     * runs on the UI thread with a one-element ArrayList.
     */
    private void addConnectionDeleteItem(SqlHandler node, Menu menu) {
        addMenuItem(menu, "&Delete", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SQL_IMPORT)) {
                return;
            }

            // The confirmation's parent is the main window's shell when the task bar is docked,
            // otherwise this panel's own shell.
            node.loadContentAsync2().thenAccept(connection ->
                    SwtUtils.runInUiThread(() -> SqlConnectionManager.getInstance().confirmDelete(
                            new ArrayList<>(List.of(connection)),
                            AppWindow.getInstance().getTaskBar().isDocked() ? AppWindow.getShell() : getShell())));
        });
    }

    private void addConnectionEditItem(SqlHandler node, Menu menu) {
        addMenuItem(menu, "&Edit", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SQL_IMPORT)) {
                return;
            }
            // Runs synchronously on the UI thread. The node key must be UUID text, since
            // UUID.fromString throws IllegalArgumentException for anything else.
            SqlConnectionManager.getInstance().updateConnections(UUID.fromString(node.getKey()), SqlConnectionManager.getInstance().getFolders());
        });
    }

    /**
     * Expand becomes the default. The enabled-only Rename passes the loaded folder connection with
     * every connection info in the SQL store.
     */
    private void addConnectionRenameItem(SqlHandler node, Menu menu) {
        menu.setDefaultItem(createExpandItem(node, menu));
        if (node.isEnabled()) {
            addMenuItem(menu, "&Rename", e -> {
                if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SQL_IMPORT)) {
                    return;
                }
                node.loadContentAsync2().thenAccept(connection -> SwtUtils.runInUiThread(
                        () -> SqlConnectionManager.getInstance()
                                .renameFolder(connection, SqlConnectionManager.getInstance().getStore().getAllConnectionInfos())));
            });
        }
    }

    /**
     * Built like the SQL handler menu but on ConnectionManager2. Create new connection opens
     * openConnectionDialog with the flags (false, true, …, false). Manage connections uses (true,
     * false, …, true). Quick Share here comes before the create item, not after delete and manage.
     */
    private void addConnectionMenu(MongoDbHandler node, Menu menu) {
        if (node.isSelectable()) {
            addRenameConnectionItem(node, menu);
        } else {
            addConnectItem(node, menu);
        }

        if (node.isEnabled()) {
            addDeleteConnectionItem(node, menu);
        }
        addQuickShareItem(node, menu);
        if (node.isEnabled()) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addMenuItem(menu, "&Create new connection", e -> node.loadContentAsync2()
                    .thenAccept(connection -> SwtUtils.runInUiThread(() -> getDatabase().openConnectionDialog(false, true, connection, false))));
        }
        addMenuItem(menu, "&Manage connections", e -> node.loadContentAsync2()
                .thenAccept(connection -> SwtUtils.runInUiThread(() -> getDatabase().openConnectionDialog(true, false, connection, true))));
    }

    private void addQuickShareItem(MongoDbHandler node, Menu menu) {
        // Both conditions are required: the TEAM_SHARING flag and a node that is a single
        // connection rather than a selectable folder.
        if (FeatureFlags.TEAM_SHARING.isEnabled() && !node.isSelectable()) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addMenuItem(menu, "&Quick Share connection", e -> node.loadContentAsync2().thenAccept(connection -> shareQuery(connection, "connection")));
        }
    }

    private void addDeleteConnectionItem(MongoDbHandler node, Menu menu) {
        // Uses the same docked-task-bar rule as the SQL delete to choose the confirmation's parent
        // shell.
        addMenuItem(menu, "&Delete", e -> node.loadContentAsync2()
                .thenAccept(connection -> SwtUtils.runInUiThread(
                        () -> ConnectionManager2.getInstance()
                                .confirmDelete(new ArrayList<>(List.of(connection)),
                                        AppWindow.getInstance().getTaskBar().isDocked() ? AppWindow.getShell() : getShell()))));
    }

    private void addConnectItem(MongoDbHandler node, Menu menu) {
        // Connect is the default action. A null loaded connection ends the action silently.
        // Otherwise telemetry is logged first, then connectInfoWith runs in the MY_RESOURCES mode.
        menu.setDefaultItem(addMenuItem(menu, "&Connect",
                e -> node.loadContentAsync2().thenAccept(connection -> SwtUtils.runInUiThread(() -> {
                    if (connection == null) {
                        return;
                    }
                    TelemetryLogger.INSTANCE.logOpenedConnectionFromMyConnectionResources();
                    getDatabase().connectInfoWith(connection, true, ConnectMode.MY_RESOURCES);
                }))));
        // Like the SQL Edit, it parses the node key as a UUID synchronously and passes every
        // folder from the manager.
        addMenuItem(menu, "&Edit", e ->
                ConnectionManager2.getInstance()
                        .updateConnections(UUID.fromString(node.getKey()),
                                ConnectionManager2.getInstance().getFolders()));
    }

    /**
     * Expand becomes the default. The enabled-only Rename hands the loaded connection and all
     * connection infos to ConnectionManager2.renameFolder.
     */
    private void addRenameConnectionItem(MongoDbHandler node, Menu menu) {
        menu.setDefaultItem(createExpandItem(node, menu));
        if (node.isEnabled()) {
            addMenuItem(menu, "&Rename", e -> node.loadContentAsync2()
                    .thenAccept(connection -> SwtUtils.runInUiThread(
                            () -> ConnectionManager2.getInstance()
                                    .renameFolder(connection,
                                            ConnectionManager2.getInstance().getStore().getAllConnectionInfos()))));
        }
    }

    private void addQueryFolderMenu(QueryFolder node, Menu menu) {
        menu.setDefaultItem(createExpandItem(node, menu));
        if (node.isEnabled()) {
            // The node's root must be a FolderNode, or the cast throws. addNewQueryItem then acts
            // only on local or shared folder roots.
            addMenuItem(menu, "&Create new query", e -> addNewQueryItem((FolderNode) node.getRootNode()));
        }

        MenuUtil.addSeparatorIfNeeded(menu);
        if (FeatureFlags.BOOKMARK_MANAGER_TAB.isEnabled()) {
            addMenuItem(menu, "&Open Query Manager", e -> appWindow.openQueryManager());
        }
    }

    /**
     * Expand is the default. Create new task is added only for enabled folders; Manage tasks opens
     * the tasks tab without selecting anything.
     */
    private void addTasksFolderMenu(TaskFolderNode node, Menu menu) {
        menu.setDefaultItem(createExpandItem(node, menu));
        if (node.isEnabled()) {
            addMenuItem(menu, "&Create new task", e -> appWindow.newTask());
        }
        MenuUtil.addSeparatorIfNeeded(menu);
        addMenuItem(menu, "&Manage tasks", e -> appWindow.openTasksTabForSelection());
    }

    /**
     * A ConnectionsRoot uses the ConnectionManager2 store and connection dialogs. Every other
     * group uses the SQL store and SQL editors. For example, an SqlFolderNode under shared folder
     * F reads the SQL store's connection for F's shared item, and Create new connection opens
     * openSqlEditorNewWindow with it.
     */
    private void addSharedConnectionsMenu(ConnectionGroup node, Menu menu) {
        menu.setDefaultItem(createExpandItem(node, menu));

        final boolean isAppRoot = node instanceof ConnectionsRoot;
        final ConnectionStore connectionsStore = isAppRoot ? ConnectionManager2.getInstance().getStore() : SqlConnectionManager.getInstance().getStore();
        final Supplier<Connection2> accountSupplier = () -> {
            TreeNode parentNode = node.getParentNode();
            if (parentNode instanceof SharedFolderNode sharedFolderNode) {
                return connectionsStore.getConnectionForFolder(sharedFolderNode.getSharedItem());
            }
            return connectionsStore.getLocalResources();
        };
        final Consumer<Connection2> createConnectionConsumer;
        final Consumer<Connection2> manageConnectionsConsumer;
        if (isAppRoot) {
            // The casts rely on each store returning the matching subtype: Connection4 for the app
            // root, SqlConnection for SQL groups.
            createConnectionConsumer = (Consumer<Connection2>) t ->
                    getDatabase().openConnectionDialog(false, true, (Connection4) t, false);
            manageConnectionsConsumer = (Consumer<Connection2>) t ->
                    getDatabase().openConnectionDialog(true, false, (Connection4) t, true);
        } else {
            createConnectionConsumer = (Consumer<Connection2>) t ->
                    getDatabase().openSqlEditorNewWindow((SqlConnection) t);
            manageConnectionsConsumer = (Consumer<Connection2>) t ->
                    getDatabase().openSqlEditor((SqlConnection) t);
        }
        // Resolved once, while the menu is built. Both actions reuse this value instead of looking
        // it up again at click time.
        final Connection2 connection = accountSupplier.get();

        if (node.isEnabled()) {
            addMenuItem(menu, "&Create new connection", e -> createConnectionConsumer.accept(connection));
        }
        MenuUtil.addSeparatorIfNeeded(menu);
        addMenuItem(menu, "&Manage connections", e -> manageConnectionsConsumer.accept(connection));
    }

    /**
     * Admins get Rename, "Manage access and invite members" and Delete for everyone. Non-admins
     * get "View folder access". Leave is offered to every user.
     */
    private void addSharedFolderMenu(SharedFolderNode node, Menu menu) {
        menu.setDefaultItem(createExpandItem(node, menu));

        if (node.isAdmin()) {
            addMenuItem(menu, "&Rename shared folder", e -> renameSharedFolder(node));
        }
        addMenuItem(menu, node.isAdmin() ? "&Manage access and invite members" : "View folder access", e -> showFolderAccess(node));

        MenuUtil.addSeparatorIfNeeded(menu);
        if (node.isAdmin()) {
            addDeleteSharedFolderItem(node, menu);
        }

        addMenuItem(menu, "&Leave folder", e -> {
            if (MessageDialogs.confirmOkCancel(AppWindow.getShell(),
                    "Leave folder",
                    "Are you sure you want to leave the folder \"" + node.getName() + "\"?")) {
                // The unsubscribe call runs on a CompletableFuture.supplyAsync thread, off the UI
                // thread. The folder id is sent as hex text. Only a false result shows a message,
                // and it is shown back on the UI thread through syncExecIfAlive; success shows
                // nothing here.
                CompletableFuture.supplyAsync(() -> SharingApi.unsubscribeFolder(node.getSharedItem().getId().toHexString()))
                        .thenAccept(success -> {
                            if (!success) {
                                SwtUtils.syncExecIfAlive(AppWindow.getShell(), () -> MessageDialogs.showInformation(AppWindow.getShell(),
                                        "Leaving failed",
                                        "Folder could not be left. Are you the only administrator of this folder?"));
                            }
                        });
            }
        });
    }

    private void addDeleteSharedFolderItem(SharedFolderNode node, Menu menu) {
        addMenuItem(menu, "&Delete folder for everyone", e -> {
            if (MessageDialogs.confirmOkCancel(AppWindow.getShell(),
                    "Delete folder",
                    "Are you sure you want to permanently delete the folder \"" + node.getName() + "\" for everyone?")) {
                // Follows the same pattern as Leave: confirm, call the API off the UI thread, and
                // report only a false result on the UI thread.
                CompletableFuture.supplyAsync(() -> SharingApi.deleteFolder(node.getSharedItem().getId().toHexString()))
                        .thenAccept(success -> {
                            if (!success) {
                                SwtUtils.syncExecIfAlive(AppWindow.getShell(), () -> MessageDialogs.showInformation(AppWindow.getShell(),
                                        "Deletion failed",
                                        "Folder could not be deleted. Are you not an administrator of this folder?"));
                            }
                        });
            }
        });
    }

    /**
     * A null node is ignored, so the result of getSelectedFolder can be passed in directly. The
     * dialog is built from the shared item alone.
     */
    public void showFolderAccess(SharedFolderNode node) {
        if (node == null) {
            return;
        }

        new SharedFolderAccessDialog(node.getSharedItem()).open();
    }

    /**
     * Each of the three actions checks TEAM_SHARING again when clicked, not when the menu is
     * built. Review sits above a separator, with Accept and Decline below it.
     */
    private void addInviteItems(Menu menu, SharedFolderInviteNode node) {
        addMenuItem(menu, "Review invite", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            node.showDetails();
        });

        MenuUtil.addSeparatorIfNeeded(menu);
        addMenuItem(menu, "Accept invite", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            node.acceptInvitation();
        });
        addMenuItem(menu, "Decline invite", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            node.decline();
        });
    }

    /**
     * Mirrors addInviteItems but calls the quick-share methods of a ContainerNode.
     */
    private void addPendingInviteItems(Menu menu, ContainerNode node) {
        addMenuItem(menu, "Review invite", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            node.showQuickShareDetails();
        });

        MenuUtil.addSeparatorIfNeeded(menu);
        addMenuItem(menu, "Accept invite", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            node.acceptQuickShare();
        });
        addMenuItem(menu, "Decline invite", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            node.declineQuickShare();
        });
    }

    /**
     * Declines every pending quick-share invitation at once, after the TEAM_SHARING check.
     */
    final void addDeclineAllInvitesItem(Menu menu) {
        addMenuItem(menu, "Decline all invites", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            InvitationManager.INSTANCE.declineAllQuickShareInvitations();
        });
    }

    /**
     * Review opens the shared-folder invite dialog; Accept all and Decline all act on every
     * shared-folder invitation through InvitationManager.
     */
    final void addInvitesMenu(Menu menu) {
        addMenuItem(menu, "Review invites", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            new SharedFolderInviteDialog(AppWindow.getShell()).open();
        });

        MenuUtil.addSeparatorIfNeeded(menu);
        addMenuItem(menu, "Accept all invites", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            InvitationManager.INSTANCE.acceptAllSharedFolderInvitations();
        });
        addMenuItem(menu, "Decline all invites", e -> {
            if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.TEAM_SHARING)) {
                return;
            }

            InvitationManager.INSTANCE.declineAllSharedFolderInvitations();
        });
    }

    /**
     * The checks run in order: the TEAM_SHARING feature, then email verification. A false
     * verification result ends the call, and an error is shown only when SharingApi reports no
     * signed-in user. The dialog is queued with asyncExecIfAlive, so it opens on the UI thread
     * even though the Quick Share items call this from a thenAccept callback.
     */
    public void shareQuery(Resource2 query, String resourceName) {
        Shell shell = AppWindow.getShell();
        if (!AppInfo.checkFeature(shell, AppFeature.TEAM_SHARING)) {
            return;
        }

        if (!EmailVerificationDialog.showIfUnverified(
                shell,
                "Quick Share " + resourceName,
                "Quick Share a " + resourceName,
                "quick share resource")) {
            if (!SharingApi.isAuthenticated()) {
                MessageDialogs.showError(shell,
                        "Team Sharing not available",
                        "Team Sharing is currently only available to users of account-based licenses. Please sign in to a Acme Account which has a license associated with it.");
            }
            return;
        }

        SwtUtils.asyncExecIfAlive(shell, () -> new QuickShareDialog(AppWindow.getShell(), query).open());
    }

    /**
     * The input is prefilled with the current name and checked by the folder-name validator. Any
     * close other than OK ends the method without a call.
     */
    private void renameSharedFolder(SharedFolderNode node) {
        TextInputDialog dialog = new TextInputDialog(
                AppWindow.getShell(),
                "Rename shared folder",
                "Type the new name for the shared folder",
                node.getSharedItem().getName(),
                QueryFolderDialogs.folderNameValidator(),
                true
        );
        if (dialog.open() != Window.OK) {
            return;
        }

        // A lambda can't assign a local variable, so the outcome is passed out through an
        // AtomicBoolean. Only a null result from renameFolder turns it false.
        AtomicBoolean success = new AtomicBoolean(true);
        // The rename call runs inside BusyIndicator.showWhile and runWithUiPumping, so the method
        // waits for it and shows a busy cursor before checking success.
        BusyIndicator.showWhile(AppWindow.getShell().getDisplay(), () ->
                AppLauncher.runWithUiPumping(() -> {
                    var updatedFolder = SharingApi.renameFolder(node.getSharedItem().getId().toHexString(), dialog.getValue());

                    if (updatedFolder == null) {
                        success.set(false);
                        return;
                    }

                    success.set(true);
                })
        );
        if (!success.get()) {
            // The message reads the shared item's name, which after a failed rename is still the
            // old one.
            MessageDialogs.showError(AppWindow.getShell(), "Renaming Folder Failed", "The folder \"" + node.getSharedItem().getName() + "\" could not be renamed.");
        }
    }

    /**
     * The target resource depends on the folder type. A LocalResourcesFolder uses the local root.
     * A SharedFolderNode uses the registry entry for its shared item, created if absent. Any other
     * FolderNode leaves the resource null, so no dialog opens.
     */
    private void addNewQueryItem(FolderNode node) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ShareableResource resource = null;
        if (node instanceof LocalResourcesFolder) {
            resource = ResourceRegistry.getLocalRoot().getResource();
        } else if (node instanceof SharedFolderNode sharedFolderNode) {
            resource = ResourceRegistry.findOrCreateFor(sharedFolderNode.getSharedItem()).getResource();
        }

        if (resource != null) {
            AddNewQueryDialog dialog = new AddNewQueryDialog(AppWindow.getShell(), resource);
            // dialog.open() runs only inside the supplier passed to logBookmarkAdded, and the
            // supplier reports whether the dialog closed with OK.
            TelemetryLogger.INSTANCE.logBookmarkAdded(MY_RESOURCES, NEW_QUERY_CONTEXT_MENU, () -> dialog.open() == Window.OK);
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        tree.setBackground(color);
    }
}
