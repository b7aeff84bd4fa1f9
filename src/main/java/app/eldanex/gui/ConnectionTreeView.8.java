package app.eldanex.gui;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import t3.eldanex.gui.function.FunctionDialogs;
import t3.eldanex.gui.function.StoredFunctionsPanel;
import t3.eldanex.gui.copyusers.PasswordEditor;
import t3.eldanex.gui.ac.roles.RolesPanel;
import t3.eldanex.gui.users.roles.RolesPanelMode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.NestedMap;
import app.utils.TextUtils2;
import t3.utils.role.RoleEntry;
import t3.utils.role.RoleType;
import t3.utils.auth.model.User;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.NoteEditDialog;
import t3.utils.treeview.BaseNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseChildNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.nodes.FunctionNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.nodes.RoleEntryNode;
import t3.utils.treeview.TreeNode;
import t3.utils.nodes.ViewBinding;
import t3.utils.nodes.ViewGroup;
import t3.utils.nodes.folders.FunctionsNode;
import t3.utils.nodes.folders.RolesNode;
import t3.utils.nodes.folders.UsersNode;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.WidgetUtils;

public final class ConnectionTreeView extends BaseNode
    implements StatefulObject
{
    final AppWindow appWindow;
    private ExplorerSelection clipboard = new ExplorerSelection();

    public void onDefaultAction() {
        Object[] sel = getSelectedData();
        if (sel != null && sel.length == 1) {
            Object selected = sel[0];
            if (selected instanceof DatabaseNode) {
                DatabaseNode databaseNode = (DatabaseNode)selected;
                Connection3 connection = databaseNode.getConnection();
                if (connection != null) {
                    connection.getNavigator().openDatabase(databaseNode.getName());
                }
            } else if (selected instanceof CollectionNode3) {
                CollectionNode3 cn = (CollectionNode3)selected;
                Connection3 connection = cn.getConnection();
                if (connection != null) {
                    connection.getNavigator().openCollection(cn.getDatabaseName(), cn.getName());

                    // Send telemetry for document count
                    String tableKey = cn.findConnectionNode().getName() + "." + cn.getDatabaseName() + "." + cn.getName();
                    // The key is connection, database and collection names joined with dots, e.g.
                    // "local.shop.orders", so the count is sent at most once per collection name
                    // triple as tracked by the logger.
                    if (!TelemetryLogger.INSTANCE.isCollectionDataAlreadySent(tableKey)) {
                        ListenableFuture prop = connection.getNavigator().fetchCollectionStats(cn.getDatabaseName(), cn.getName());
                        prop.addListener(() -> {
                            DocumentField2 nestedMap = null;
                            // The listener runs only after the future completes, so the 100 ms
                            // timeout on get() is not a wait; any failure or timeout just leaves
                            // nestedMap null and nothing is logged.
                            try { nestedMap = (DocumentField2) prop.get(100, TimeUnit.MILLISECONDS); } catch (Exception e) { /* ignore */ }
                            if (nestedMap != null) {
                                Object count = nestedMap.get("count");
                                if (count instanceof Number) {
                                    // intValue truncates counts beyond the int range; non-Number
                                    // values such as null are skipped.
                                    int length = ((Number) count).intValue();
                                    TelemetryLogger.INSTANCE.logDocumentCount(cn, length);
                                }
                            }
                        }, Runnable::run);
                    }
                }
            }
        }
    }

    void openConnectionView() {
        Object selected = getFirstSelected();
        if (selected == null) {
            return;
        }
        Connection3 connection;
        String databaseName = null;
        String collectionName = null;
        if (selected instanceof ConnectionNode) {
            connection = ((ConnectionNode)selected).getConnection();
        } else if (selected instanceof CollectionNode3) {
            collectionName = ((CollectionNode3)selected).getName();
            DatabaseNode database = ((CollectionNode3)selected).getDatabase();
            // External databases have no current operations view, so the action does nothing for
            // them.
            if (database.isExternal()) {
                return;
            }
            databaseName = database.getName();
            connection = database.getConnectionNode().getConnection();
        } else if (selected instanceof DatabaseNode) {
            if (((DatabaseNode)selected).isExternal()) {
                return;
            }
            databaseName = ((DatabaseNode)selected).getName();
            connection = ((DatabaseNode)selected).getConnectionNode().getConnection();
        } else if (selected instanceof DatabaseChildNode) {
            if (((DatabaseChildNode)selected).getDatabase().isExternal()) {
                return;
            }
            databaseName = ((DatabaseChildNode)selected).getDatabase().getName();
            connection = ((DatabaseChildNode)selected).getDatabase().getConnectionNode().getConnection();
        } else {
            return;
        }
        appWindow.showCurrentOperations(appWindow.getTabArea(), connection, databaseName, collectionName);
    }


    private void refreshNode() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }
        StoredFunctionsPanel tab = getEditTarget();
        if (tab != null) {
            tab.newFunction();
        }
    }

    private void showSelectedNames() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        StoredFunctionsPanel tab = getEditTarget();
        if (tab != null) {
            // Every selected object must be a FunctionNode, or the cast throws ClassCastException.
            List<String> functionNames =
                    Arrays.stream(objects)
                            .map(FunctionNode.class::cast)
                            .map(FunctionNode::getName)
                            .collect(Collectors.toList());

            tab.openFunctions(functionNames);
        }
    }

    private void renameFunction() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }
        FunctionNode node = (FunctionNode)objects[0];
        String currentName = node.getName();
        String newName = FunctionDialogs.promptRename(AppWindow.getShell(), currentName);
        if (newName == null) return;

        appWindow.getConnectionManager()
                .getFunctionService().renameFunction(node.getConnection(),
                        node.getDatabaseName(),
                        currentName,
                        newName,
                        FunctionDialogs.confirmOverwrite(AppWindow.getShell(), "Rename function"),
                        renameOK -> {
                            // The view is only updated when the service reports that the rename
                            // succeeded.
                            if (renameOK) appWindow.onColumnAdded(node.getConnection(), node.getDatabaseName(), currentName, newName);
                        },
                        e -> FunctionDialogs.showException(AppWindow.getShell(), e)
                );
    }

    private void removeFunctions() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        List<FunctionNode> functionNodes =
                Arrays.stream(objects)
                        .map(FunctionNode.class::cast)
                        .collect(Collectors.toList());

        List<String> functionNames =
                functionNodes.stream()
                        .map(FunctionNode::getName)
                        .collect(Collectors.toList());

        // The parent of the first node is used for all of them, so every selected function is
        // assumed to share one FunctionsNode.
        FunctionsNode functionParent = (FunctionsNode)functionNodes.get(0).getParent();
        String list = FunctionDialogs.formatList(functionNames);
        if (!FunctionDialogs.confirmRemove(AppWindow.getShell(), list)) {
            return;
        }
        appWindow.getConnectionManager().getFunctionService().removeFunctions(
                functionParent.getConnection(),
                functionParent.getDatabaseName(),
                functionNames,
                () -> appWindow.onColumnsRemoved(functionParent.getConnection(),
                        functionParent.getDatabaseName(),
                        functionNames),
                e -> MessageDialogs.showError(
                        AppWindow.getShell(),
                        "Remove functions",
                        "Failed to remove function(s).",
                        e
                )
        );
    }

    // User / role.
    private void editItem() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        UsersNode usersNode = (UsersNode)objects[0];
        PasswordEditor passwordEditor = new PasswordEditor(AppWindow.getShell(), true, appWindow.getConnectionManager().getUserService());
        passwordEditor.setTarget(
                usersNode.getConnection(),
                usersNode.getDatabaseName());

        if (passwordEditor.open() == Window.OK) {
            appWindow.onChildAdded(usersNode.getConnection(), usersNode.getDatabaseName(), passwordEditor.getUser());
        }
    }

    private void editUser() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        ObjectNode userNode = (ObjectNode)objects[0];

        PasswordEditor passwordEditor = new PasswordEditor(AppWindow.getShell(), false,
                appWindow.getConnectionManager().getUserService());

        passwordEditor.setTarget(
                userNode.getConnection(),
                userNode.getDatabaseName());

        // The editor works on a copy so that cancelling leaves the node's user unchanged.
        User userCopy = userNode.getSource().copy();
        passwordEditor.setUser(userCopy);

        if (passwordEditor.open() == Window.OK) {
            appWindow.onChildChanged(
                    userNode.getConnection(),
                    userNode.getDatabaseName(),
                    userNode.getName(),
                    passwordEditor.getUser()
            );
        }
    }

    private void dropUsers() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        List<ObjectNode> userNodes =
                Arrays.stream(objects)
                        .map(ObjectNode.class::cast)
                        .collect(Collectors.toList());

        List<User> userList =
                userNodes.stream()
                        .map(ObjectNode::getSource)
                        .collect(Collectors.toList());

        String message1;
        if (userList.size() == 1) {
            message1 = "Drop user \"" + userList.get(0).getName() + "\"?";
        } else {
            message1 = "Drop " + userList.size() + " users?";
        }

        if (!MessageDialogs.confirm(AppWindow.getShell(),
                    "Drop User", message1)) {
            return;
        }

        Display display = AppWindow.getShell().getDisplay();
        // All selected users are assumed to sit under the same UsersNode as the first one.
        UsersNode usersNode = (UsersNode)userNodes.get(0).getParent();

        appWindow.getConnectionManager().getUserService().dropUsers(
                usersNode.getConnection(),
                usersNode.getDatabaseName(),
                userList,
                updated -> {
                    appWindow.onChildrenRemoved(usersNode.getConnection(), usersNode.getDatabaseName(),
                            userList.stream().map(User::getName).collect(Collectors.toList()));
                },
                (updated, fail, t) -> {
                    appWindow.onChildrenRemoved(usersNode.getConnection(), usersNode.getDatabaseName(),
                            userList.stream().map(User::getName).collect(Collectors.toList()));
                    String user = "";
                    if (fail != null) {
                        user = fail.getName();
                    }
                    MessageDialogs.showError(
                        AppWindow.getShell(),
                        "Drop Users",
                        "Failed to drop user \"" + user + "\"",
                        t
                    );
                },
                display::asyncExec
        );
    }

    private void addUser() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        RolesNode rolesNode = (RolesNode)objects[0];
        RolesPanel roleEditPanel = new RolesPanel(AppWindow.getShell(),
                appWindow.getConnectionManager().getUserService(),
                RolesPanelMode.ADD_NEW_2_6);

        roleEditPanel.setConnection(rolesNode.getConnection());
        // The new entry starts with an empty name in the node's database and is typed as USER
        // before the panel opens.
        RoleEntry roleEntry = new RoleEntry("", rolesNode.getDatabaseName());
        roleEntry.setRoleType(RoleType.USER);
        roleEditPanel.setRoleEntry(roleEntry);
        if (roleEditPanel.open() == Window.OK) {
            appWindow.addField(rolesNode.getConnection(), rolesNode.getDatabaseName(), roleEditPanel.getRoleEntry());
        }
    }

    private void editRole() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length != 1) {
            return;
        }

        RoleEntryNode roleEntryNode = (RoleEntryNode)objects[0];
        RoleEntry roleEntry = roleEntryNode.getRoleEntry();
        RolesPanelMode editMode;
        // Only USER roles are editable; every other type opens read-only and its result is not
        // saved.
        if (!roleEntry.getRoleType().equals(RoleType.USER)) {
            editMode = RolesPanelMode.VIEW_2_6;
        } else {
            editMode = RolesPanelMode.EDIT_2_6;
        }

        RolesPanel roleEditPanel = new RolesPanel(AppWindow.getShell(),
                appWindow.getConnectionManager().getUserService(),
                editMode);

        roleEditPanel.setConnection(roleEntryNode.getConnection());
        roleEditPanel.setRoleEntry(roleEntry);
        if (roleEditPanel.open() == Window.OK) {
            if (editMode != RolesPanelMode.VIEW_2_6) {
                appWindow.updateField(roleEntryNode.getConnection(),
                        roleEntryNode.getDatabaseName(),
                        roleEditPanel.getRoleEntry());
            }
        }
    }

    private void removeRoles() {
        Object[] objects = getSelectedData();
        if (objects == null || objects.length == 0) {
            return;
        }
        List<RoleEntryNode> roleEntryNodes =
                Arrays.stream(objects)
                        .map(RoleEntryNode.class::cast)
                        .collect(Collectors.toList());

        List<RoleEntry> roleList =
                roleEntryNodes.stream()
                        .map(RoleEntryNode::getRoleEntry)
                        .collect(Collectors.toList());

        String message1;
        if (roleList.size() == 1) {
            message1 = "Remove role \"" + roleList.get(0).getName() + "\"?";
        } else {
            message1 = "Remove " + roleList.size() + " roles?";
        }
        if (!MessageDialogs.confirm(AppWindow.getShell(), "Remove Roles", message1)) {
            return;
        }

        Display display = AppWindow.getShell().getDisplay();
        // All selected roles are assumed to sit under the same RolesNode as the first one.
        RolesNode rolesNode = (RolesNode)roleEntryNodes.get(0).getParent();
        appWindow.getConnectionManager().getUserService().dropRoles(
                rolesNode.getConnection(),
                roleList,
                updated -> {
                    appWindow.removeFields(rolesNode.getConnection(), rolesNode.getDatabaseName(),
                            updated.stream().map(RoleEntry::getName).collect(Collectors.toList()));
                },
                (updated, fail, t) -> {
                    appWindow.removeFields(rolesNode.getConnection(), rolesNode.getDatabaseName(),
                            updated.stream().map(RoleEntry::getName).collect(Collectors.toList()));
                    String role = "";
                    if (fail != null) {
                        role = fail.getName();
                    }
                    MessageDialogs.showError(
                            AppWindow.getShell(),
                            "Remove Roles",
                            "Failed to remove role \"" + role + "\"",
                            t);
                },
                display::asyncExec
        );
    }

    // Adds the selected node to the binding of its connection in the views group.
    final void includeSelected() {
        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;

        TreeNode treeNode = (TreeNode)selected;
        // The included flag is set before the connection lookup, so a node without a connection is
        // still marked included but bound nowhere.
        treeNode.setIncluded(true);

        // The first top-level item is assumed to hold the ViewGroup; any other data there throws
        // ClassCastException.
        TreeItem viewsRoot = tree.getItem(0);
        ViewGroup views = (ViewGroup)viewsRoot.getData();
        ConnectionNode connectionNode = treeNode.findConnectionNode();
        if (connectionNode == null) {
            return;
        }

        ViewBinding viewBinding = null;
        for (ViewBinding k: (List<ViewBinding>) views.getBindings()) {
            // Matching uses equals on the connection node, so at most one binding per connection
            // is used; the first match wins.
            if (k.findConnectionNode().equals(connectionNode)) {
                viewBinding = k;
                break;
            }
        }

        if (viewBinding == null) {
            // A new binding is only created, not added here; the ViewGroup is passed in so the
            // constructor can register it.
            viewBinding = new ViewBinding(views, connectionNode);
        }
        viewBinding.addTarget(treeNode);

        // Both the views group and the connection subtree are refreshed because the included flag
        // shows under both.
        treeViewer.refresh(views, true);
        treeViewer.update(views, null);

        treeViewer.refresh(connectionNode, true);
        treeViewer.update(connectionNode, null);
    }

    // Removes the selected node from its connection's binding; drops the binding once it is empty.
    final void excludeSelected() {
        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;

        TreeNode treeNode = (TreeNode)selected;
        // Cleared before the lookup for the same reason; a node with no binding is still marked
        // excluded.
        treeNode.setIncluded(false);

        TreeItem viewsRoot = tree.getItem(0);
        ViewGroup views = (ViewGroup)viewsRoot.getData();
        ConnectionNode connectionNode = treeNode.findConnectionNode();
        if (connectionNode == null) {
            return;
        }

        ViewBinding viewBinding = null;
        for (ViewBinding k: (List<ViewBinding>) views.getBindings()) {
            if (k.findConnectionNode().equals(connectionNode)) {
                viewBinding = k;
                break;
            }
        }

        if (viewBinding == null) {
            return;
        }
        viewBinding.removeTarget(treeNode);

        // Removing the binding once it has no targets keeps the views group from listing empty
        // entries.
        if (viewBinding.getTargets().isEmpty())
            views.removeBinding(viewBinding);

        treeViewer.refresh(views, true);
        treeViewer.update(views, null);

        treeViewer.refresh(connectionNode, true);
        treeViewer.update(connectionNode, null);
    }

    /**
     * Prompts for a node's alias
     * @param hasAlias whether the node already has an alias
     */
    final void promptAlias(boolean hasAlias) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ALIAS)) return;

        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;
        TreeNode treeNode = (TreeNode)selected;

        String msg = "%s Alias for %s. Aliases are only saved locally.";

        InputDialog dialog =
                new AliasDialog(
                        this,
                        AppWindow.getShell(),
                        hasAlias ? "Edit Alias" : "Add Alias",
                        hasAlias ? String.format(msg, "Edit the", treeNode.getName()) : String.format(msg, "Add an", treeNode.getName()),
                        treeNode);

        if (dialog.open() != Window.OK)
            return;

        // The alias is trimmed, so surrounding spaces are never stored.
        treeNode.setAlias(dialog.getValue().trim());

        refreshItemViews(treeNode);
    }

    /**
     * Removes the selected node's alias
     */
    final void clearAlias() {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ALIAS)) return;

        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;

        TreeNode treeNode = (TreeNode)selected;
        treeNode.clearAlias();

        refreshItemViews(treeNode);
    }

    /**
     * Refreshes all views that display the node.
     *
     * @param treeNode the source node.
     */
    private void refreshItemViews(TreeNode treeNode) {
        notifyObjectChanged(treeNode);

        // Views for the containing database are disposed so they are rebuilt with the new label;
        // other node types only get a tree refresh.
        if (treeNode instanceof CollectionNode3) {
            CollectionNode3 cn = (CollectionNode3)treeNode;
            disposeViewsFor(treeNode.getConnection(), cn.getDatabase().getName());
        }
        else if (treeNode instanceof DatabaseNode) {
            DatabaseNode dn = (DatabaseNode)treeNode;
            disposeViewsFor(treeNode.getConnection(), dn.getName());
        }

        treeViewer.refresh(treeNode, true);
        treeViewer.update(treeNode, null);
        // A full refresh follows because the alias can appear in items other than the node's own
        // row.
        treeViewer.refresh();
    }

    final void promptNote(boolean hasNote) {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ANNOTATIONS)) {
            return;
        }
        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode)) {
            return;
        }
        TreeNode treeNode = (TreeNode)selected;
        StyledString name = TextUtils2.styledLabel(treeNode.getName(), treeNode.getComment());
        NoteEditDialog dialog =
                new NoteEditDialog(
                    AppWindow.getShell(),
                    hasNote ? "Edit Note" : "Add Note",
                    hasNote ? (new StyledString("Edit the Note for ")).append(name)
                            : (new StyledString("Add a Note for ")).append(name),
                   treeNode.getNote()
                );
        if (dialog.open() != Window.OK) return;
        String note = dialog.getValue();

        treeNode.setNote(note);
        treeViewer.refresh(treeNode, true);
        treeViewer.update(treeNode, null);
    }

    final void clearNote() {
        if (!AppInfo.checkFeature(AppWindow.getShell(), AppFeature.ITEM_ANNOTATIONS)) {
            return;
        }

        Object selected = getFirstSelected();
        if (!(selected instanceof TreeNode))
            return;
        TreeNode treeNode = (TreeNode)selected;
        treeNode.clearNote();
        treeViewer.refresh(treeNode, true);
        treeViewer.update(treeNode, null);
    }

    final void onEmptyHook() {
        // Intentionally empty.
    }

    public ExplorerSelection getSelectionState() {
        return clipboard;
    }

    public Object[] getSelectedData() {
        if (tree.isDisposed()) return null;
        TreeItem[] initialSelection = tree.getSelection();
        if (initialSelection == null) return null;
        // Items without data give null entries in the returned array.
        return Arrays.stream(initialSelection).map(Widget::getData).toArray();
    }

    public List<TreeNode> getSelectedItems() {
        if (tree.isDisposed()) return new ArrayList<>();
        TreeItem[] initialSelection = tree.getSelection();
        if (initialSelection == null) return new ArrayList<>();
        List<TreeNode> nodes = new ArrayList<>();
        for (TreeItem item: initialSelection) {
            Object data = item.getData();
            // Items whose data is not a TreeNode are skipped, so the list may be shorter than the
            // selection.
            if (data instanceof TreeNode) {
                nodes.add((TreeNode) data);
            }
        }
        return nodes;
    }

    private Object getFirstSelected() {
        Object[] sel = getSelectedData();
        // getSelectedData returns null when the tree is disposed, so this throws
        // NullPointerException then instead of returning null.
        if (sel.length == 0) return null;
        return sel[0];
    }

    // If not exactly one selected, don't care.
    private Object getSoleSelected() {
        Object[] sel = getSelectedData();
        // Same null case as getFirstSelected applies when the tree is disposed.
        if (sel.length != 1) return null;
        return sel[0];
    }

    private boolean haveSameConnection(Object[] data) {
        long count =
                Arrays.stream(data)
                         .filter(o -> o instanceof TreeNode)
                         .map(o -> ((TreeNode)o).getConnection())
                         .distinct()
                         .count();
        // Zero or one distinct connection counts as the same; nodes that are not TreeNode are
        // ignored, so an empty array passes.
        return !(count > 1);
    }

    private boolean noneAlreadyOpen(Object[] data) {
        // Connections are compared by config key, so two node objects for the same configuration
        // still count as already open.
        Set<?> cons = clipboard.collectionsViewsBuckets.stream().map(v -> v.getConnection().getConfigKey()).collect(Collectors.toSet());
        return Arrays.stream(data)
                .filter(o -> o instanceof TreeNode)
                .map(o -> ((TreeNode)o).getConnection().getConfigKey())
                .noneMatch(cons::contains);
    }

    private boolean allSameParent(Object[] data) {
        long count =
            Arrays.stream(data)
                    .filter(o -> o instanceof DatabaseChildNode)
                    .map(o -> ((DatabaseChildNode)o).getDatabase())
                    .distinct()
                    .count();
        // Only DatabaseChildNode entries are compared; other selected objects never make this
        // false.
        return !(count > 1);
    }

    public Connection3 getConnectionById(UUID id) {
        TreeItem connItem = findItemById(id);
        if (connItem != null && connItem.getData() instanceof ConnectionNode) {
            return ((ConnectionNode)connItem.getData()).getConnection();
        }
        return null;
    }

    private TreeItem findItemById(UUID id) {
        Tree tree = getTree();
        if (WidgetUtils.isWidgetDisposedOrNull(tree)) return null;
        // Only top-level items are searched, since connection nodes are at the root.
        for (TreeItem ti: tree.getItems()) {
            Object data = ti.getData();
            if (data instanceof ConnectionNode) {
                if (((ConnectionNode)data).getConnection().getConfig().getId().equals(id)) {
                    return ti;
                }
            }
        }
        return null;
    }

    // StatefulObject
    @Override
    public boolean shouldPersistId() {
        return true;
    }

    @Override
    public String newStateId() {
        return "OpenConnectionsTree";
    }

    @Override
    public AppState captureState() { return createState(); }

    public final TreeState createState() {
        TreeState ef = new TreeState();
        saveState(ef);
        return ef;
    }

    public void saveState(TreeState ef) {
        List<Object> connectionNodes = new ArrayList<>();
        for (TreeItem ti: getTree().getItems()) {
            if (ti.getData() instanceof ConnectionNode) {
                ConnectionNode connectionNode = (ConnectionNode) ti.getData();
                NestedMap nestedMap = new NestedMap(connectionNode.toStateMap(ef));
                // The expanded flag is stored next to each connection's own state so restoreState
                // can reopen it.
                nestedMap.set("expanded", ti.getExpanded());
                connectionNodes.add(nestedMap.getMap());
            }
        }
        ef.set("connectionNodes", connectionNodes);
    }

    public void restoreState(TreeState ef) {
        // Each entry is expected to hold an "expanded" Boolean; a missing value throws when
        // unboxed.
        List<Map> connections = (List<Map>)ef.get2("connectionNodes");
        connections.stream()
            .map(NestedMap::new)
            .forEach(nodeData ->
                runTracked(() -> {
                    KeyValues keyValues = new KeyValues();
                    ConnectionNode connectionNode = (ConnectionNode) StatefulObject.instantiateFromMap(ConnectionNode.class, nodeData.getMap(), keyValues);
                    if (connectionNode != null) {
                        appWindow.getConnectionManager().getConnections().add(connectionNode);
                        if ((Boolean)nodeData.get("expanded")) {
                            // Expansion is deferred until the viewer has the new node, and skipped
                            // if the tree is disposed by then.
                            WidgetUtils.asyncExecIfAlive(getTree(), (Runnable) () -> treeViewer.setExpandedState(connectionNode, true));
                        }
                        UUID id = connectionNode.getConnection().getUuid();
                        // Each restored connection is reconnected by its UUID right after it is
                        // added.
                        appWindow.getConnectionManager().connect(id);
                    }
                    refreshAndFocus(true);
                })
            );
    }
}
