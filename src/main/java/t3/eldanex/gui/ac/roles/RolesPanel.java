package t3.eldanex.gui.ac.roles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import t3.eldanex.gui.copyusers.PasswordEditor;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.role.Privilege;
import t3.utils.role.ResourceTarget;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;

/**
 * Dialog to add, edit or view a role: its name, its privileges (resource and actions), the roles it
 * inherits, and the users who have been granted it. The dialog works on a copy of the role entry;
 * getRoleEntry returns the edited copy, which the caller writes to the server after OK. Revoking the
 * role from users on the users tab is sent to the server at once.
 */
public class RolesPanel extends BaseDialog2 {
    final RoleUserManager userService;
    final DialogMode mode;
    /**
     * Must be set before open(): listing the role's users and saving on OK both use it.
     */
    Connection3 connection;
    /**
     * Replaced by setRoleEntry, which must run before open(): the database label and afterCreate
     * read this entry.
     */
    RoleEntry roleEntry = new RoleEntry();

    private Text nameText;
    private TabFolder2 tabFolder;
    private Composite privilegesTab;
    private Composite usersTab;

    TreeViewer privilegeViewer;
    Button addButton;
    Button editButton;
    Button removeButton;

    TableViewer roleViewer;
    Table roleTable;
    Button revokeButton;
    Button clearButton;

    TableViewer userViewer;
    Table userTable;
    private Button removeUsersButton;
    private Label usersLabel;
    /**
     * Remembers the last chosen scope so that refresh lists the same users again.
     */
    private boolean usersInAllDbs = false;

    /**
     * Blocks in open() and is application-modal, with a title bar, close box and resizing.
     */
    public RolesPanel(Shell shell, RoleUserManager userService, DialogMode mode) {
        super(shell);
        this.userService = userService;
        this.mode = mode;
        setBlockOnOpen(true);
        setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.APPLICATION_MODAL);
    }

    public void setConnection(Connection3 connection) {
        this.connection = connection;
    }

    /**
     * Edits a copy of the given entry.
     */
    public void setRoleEntry(RoleEntry entry) {
        this.roleEntry = entry.copy();
    }

    public RoleEntry getRoleEntry() {
        return roleEntry;
    }

    private boolean isReadOnly() {
        // Only VIEW_2_6 is read-only; adding and editing both allow changes.
        return mode == DialogMode.VIEW_2_6;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite top = (Composite) super.createDialogArea(parent);
        // The minimum size keeps the tabs' tables usable when the dialog is made smaller.
        top.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).minimumSize(560, 420).build());
        top.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(10, 10, 10, 10).columns(2).build());

        new Label(top, SWT.NONE).setText("Role name:");
        nameText = new Text(top, SWT.BORDER);
        nameText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Only a new role gets its name here; an existing role keeps its name.
        nameText.setEditable(mode == DialogMode.ADD_NEW_2_6);

        new Label(top, SWT.NONE).setText("Database:");
        Label databaseLabel = new Label(top, SWT.NONE);
        // Read once while the area is built; a later change to the entry does not update the
        // label.
        databaseLabel.setText(roleEntry.getDatabase());

        tabFolder = new TabFolder2(top, true);
        tabFolder.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).build());

        privilegesTab = createPrivilegesTab(tabFolder);
        tabFolder.addTab("Privileges", privilegesTab);
        tabFolder.addTab("Inherited Roles", createRolesTab(tabFolder));
        // A role that does not exist yet has no users.
        if (mode != DialogMode.ADD_NEW_2_6) {
            usersTab = createUsersTab(tabFolder);
            tabFolder.addTab("Users", usersTab);
        }
        // The privileges tab is shown first in every mode.
        tabFolder.setSelection(0);
        return top;
    }

    private Composite createPrivilegesTab(Composite parent) {
        Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 5, 5).columns(2).build());

        Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(tab);
        tree.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        privilegeViewer = new TreeViewer(tree);
        privilegeViewer.setContentProvider(new PrivilegeTreeContentProvider());
        privilegeViewer.setLabelProvider(new PrivilegeLabelProvider());
        privilegeViewer.setComparator(new PrivilegeComparator(this));
        privilegeViewer.addSelectionChangedListener(new ButtonStateListener(this));
        tree.addMouseListener(new EditDoubleClickListener(this));
        Menu menu = new Menu(tree);
        menu.addMenuListener(new PrivilegeMenuListener(this, menu));
        tree.setMenu(menu);

        Composite buttons = new Composite(tab, SWT.NONE);
        buttons.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());
        buttons.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0, 0).build());
        addButton = createButton(buttons, "Add...");
        addButton.addSelectionListener(new AddRoleListener(this));
        editButton = createButton(buttons, "Edit...");
        editButton.addSelectionListener(new EditRoleListener(this));
        removeButton = createButton(buttons, "Remove");
        removeButton.addSelectionListener(new RemoveSelectionAdapter(this));
        return tab;
    }

    private Composite createRolesTab(Composite parent) {
        Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 5, 5).columns(2).build());

        roleViewer = createTable(tab, "Role", "Database");
        roleTable = roleViewer.getTable();
        new TableViewerColumn(roleViewer, roleTable.getColumn(0)).setLabelProvider(new RoleLabelProvider(this));
        new TableViewerColumn(roleViewer, roleTable.getColumn(1)).setLabelProvider(new DescriptionLabelProvider(this));
        roleViewer.addSelectionChangedListener(new RolesSelectionListener(this));
        Menu menu = new Menu(roleTable);
        menu.addMenuListener(new RevokeMenuListener(this, menu));
        roleTable.setMenu(menu);

        Composite buttons = new Composite(tab, SWT.NONE);
        buttons.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());
        buttons.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0, 0).build());
        revokeButton = createButton(buttons, "Revoke");
        revokeButton.addSelectionListener(new RevokeListener(this));
        clearButton = createButton(buttons, "Revoke All");
        clearButton.addSelectionListener(new ClearRoleListener(this));
        return tab;
    }

    private Composite createUsersTab(Composite parent) {
        Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 5, 5).columns(2).build());

        Composite scope = new Composite(tab, SWT.NONE);
        scope.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
        scope.setLayout(GridLayoutBuilder.create().columns(2).marginSize(0, 0).build());
        // Current database is the initial scope, matching the first listing that afterCreate
        // requests.
        Button currentDb = new Button(scope, SWT.RADIO);
        currentDb.setText("Current database");
        currentDb.setSelection(true);
        Button allDbs = new Button(scope, SWT.RADIO);
        allDbs.setText("All databases");

        usersLabel = new Label(tab, SWT.NONE);
        usersLabel.setText("Users in current DB who have been granted this role:");
        usersLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
        currentDb.addSelectionListener(new RoleUsersSelectionAdapter(this, usersLabel));
        allDbs.addSelectionListener(new UsersInAllDbsListener(this, usersLabel));

        userViewer = createTable(tab, "User");
        userTable = userViewer.getTable();
        new TableViewerColumn(userViewer, userTable.getColumn(0)).setLabelProvider(new NameAtHostLabelProvider(this));
        userViewer.addSelectionChangedListener(event -> updateButtonStates());
        Menu menu = new Menu(userTable);
        menu.addMenuListener(new UserMenuListener(this, menu));
        userTable.setMenu(menu);

        Composite buttons = new Composite(tab, SWT.NONE);
        buttons.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.TOP).build());
        buttons.setLayout(GridLayoutBuilder.create().columns(1).marginSize(0, 0).build());
        removeUsersButton = createButton(buttons, "Revoke from Users");
        removeUsersButton.addSelectionListener(new RevokeRoleListener(this));
        createButton(buttons, "Select All").addSelectionListener(new SelectAllAdapter(this));
        createButton(buttons, "Clear Selection").addSelectionListener(new ClearSelectionAdapter(this));
        createButton(buttons, "Refresh").addSelectionListener(new RefreshListener(this));
        return tab;
    }

    /**
     * Each table sits in its own container because TableColumnLayout must be the layout of a
     * composite that holds only the table.
     */
    private TableViewer createTable(Composite parent, String... columns) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        Table table = (Table) WidgetFactory2.tableFactory.createWidget(container);
        table.setHeaderVisible(true);
        TableColumnLayout layout = new TableColumnLayout();
        for (String title : columns) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            // Every column has weight 1, so the columns share the width equally and follow
            // resizing.
            layout.setColumnData(column, new ColumnWeightData(1));
        }
        container.setLayout(layout);
        TableViewer viewer = new TableViewer(table);
        viewer.setContentProvider(new ArrayContentProvider());
        return viewer;
    }

    private Button createButton(Composite parent, String text) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).build());
        return button;
    }

    @Override
    protected void afterCreate() {
        // Three titles: adding, viewing (read-only) and editing.
        setTitle(mode == DialogMode.ADD_NEW_2_6 ? "Add Role" : (isReadOnly() ? "View Role" : "Edit Role"));
        nameText.setText(roleEntry.getName());
        // The viewers take the entry's own lists, so changing those lists and refreshing the
        // viewer shows the change.
        privilegeViewer.setInput(roleEntry.getActions());
        privilegeViewer.expandAll();
        roleViewer.setInput(roleEntry.getChildren());
        // Read-only turns off adding and revoke-all; edit and remove start disabled in every mode.
        if (isReadOnly()) {
            addButton.setEnabled(false);
            clearButton.setEnabled(false);
        }
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
        // The users tab exists only when not adding; the first listing covers the role's own
        // database.
        if (usersTab != null) {
            showRoleUsers(false);
        }
        updateButtonStates();
    }

    @Override
    protected void okPressed() {
        if (mode == DialogMode.ADD_NEW_2_6) {
            // The name is trimmed; an empty name keeps the dialog open with a warning.
            String name = nameText.getText().trim();
            if (name.isEmpty()) {
                MessageDialogs.showWarning(getShell(), "Role", "Please enter a role name.");
                return;
            }
            roleEntry.setName(name);
        }
        // View mode closes without sending anything to the server.
        if (isReadOnly()) {
            super.okPressed();
            return;
        }
        // the dialog closes once the server has taken the role; a failure keeps it open
        java.util.function.BiConsumer<RoleEntry, Throwable> failed = (role, e) -> MessageDialogs.showError(getShell(),
                getShell().getText(), "Failed to save role \"" + role.getName() + "\"", e);
        if (mode == DialogMode.ADD_NEW_2_6) {
            // The callbacks run through the display's asyncExec, so closing the dialog and showing
            // an error happen on the UI thread.
            userService.createRoleAsync(connection, roleEntry, role -> super.okPressed(), failed, getShell().getDisplay()::asyncExec);
        } else {
            userService.updateRoleAsync(connection, roleEntry, role -> super.okPressed(), failed, getShell().getDisplay()::asyncExec);
        }
    }

    private boolean isUsersTabSelected() {
        // True only when the users tab exists and is the selected tab.
        return usersTab != null && tabFolder.getSelection() != null && tabFolder.getSelection().getControl() == usersTab;
    }

    /**
     * On the users tab, opens the selected user; elsewhere adds a new privilege.
     */
    final void addOrOpen() {
        if (isUsersTabSelected()) {
            IStructuredSelection selection = userViewer.getStructuredSelection();
            // Opening a user needs exactly one selected user.
            if (selection.size() != 1) {
                return;
            }
            Role user = (Role) selection.getFirstElement();
            PasswordEditor editor = new PasswordEditor(getShell(), false, userService);
            editor.setConnectionAndDatabase(connection, user.getDatabase());
            // The editor works on a copy; after OK the user list is read again from the server.
            editor.setUser(user.copy());
            if (editor.open() == Window.OK) {
                refresh();
            }
            return;
        }
        // Read-only mode still lets users be opened above, but no privilege be added.
        if (isReadOnly()) {
            return;
        }
        RoleEditDialog dialog = new RoleEditDialog(getShell(), userService);
        dialog.setConnection(connection);
        // A new privilege starts out targeting the role's database.
        dialog.setPrivilege(new Privilege(ResourceTarget.of(roleEntry.getDatabase(), "")));
        if (dialog.open() == Window.OK) {
            roleEntry.getActions().add(dialog.getPrivilege());
            privilegeViewer.refresh();
            privilegeViewer.expandAll();
        }
    }

    /**
     * Edits the selected privilege; the edited copy replaces it after OK.
     */
    final void editSelected() {
        IStructuredSelection selection = privilegeViewer.getStructuredSelection();
        // Only a single selected Privilege can be edited; any other selection is ignored.
        if (isReadOnly() || selection.size() != 1 || !(selection.getFirstElement() instanceof Privilege)) {
            return;
        }
        Privilege privilege = (Privilege) selection.getFirstElement();
        RoleEditDialog dialog = new RoleEditDialog(getShell(), userService);
        dialog.setConnection(connection);
        dialog.setPrivilege(privilege);
        if (dialog.open() == Window.OK) {
            List privileges = roleEntry.getActions();
            // The edited privilege replaces the old one at the same index, so the list order is
            // kept.
            privileges.set(privileges.indexOf(privilege), dialog.getPrivilege());
            privilegeViewer.refresh();
            privilegeViewer.expandAll();
        }
    }

    /**
     * Changes only the edited entry; nothing reaches the server until OK.
     */
    final void removePrivileges() {
        if (isReadOnly()) {
            return;
        }
        // Selected elements that are not in the list are left alone by removeAll.
        roleEntry.getActions().removeAll(privilegeViewer.getStructuredSelection().toList());
        privilegeViewer.refresh();
    }

    /**
     * Drops the selected inherited roles from the edited role.
     */
    final void revokeRole() {
        if (isReadOnly()) {
            return;
        }
        // Changes only the edited entry; the server sees it after OK.
        roleEntry.removeChildren(roleViewer.getStructuredSelection().toList());
        roleViewer.refresh();
        updateButtonStates();
    }

    /**
     * Drops every inherited role from the edited role.
     */
    final void clearRole() {
        // With no inherited roles there is nothing to confirm.
        if (isReadOnly() || roleEntry.getChildren().isEmpty()) {
            return;
        }
        if (!MessageDialogs.confirmOkCancel(getShell(), "Revoke All", "Revoke all inherited roles from this role?")) {
            return;
        }
        roleEntry.getChildren().clear();
        roleViewer.refresh();
        updateButtonStates();
    }

    final void setUsersInAllDbs(boolean allDbs) {
        showRoleUsers(allDbs);
    }

    /**
     * Lists the users of the role's database, or of every database, who have been granted this
     * role.
     */
    final void showRoleUsers(boolean allDbs) {
        // Stored first, so refresh repeats this scope even when the listing fails.
        usersInAllDbs = allDbs;
        List<Role> users = new ArrayList<>();
        try {
            // The all-databases scope asks the connection for every database name.
            List<String> databases = allDbs ? (List<String>) connection.getDatabaseNames() : List.of(roleEntry.getDatabase());
            for (String database : databases) {
                for (Role user : userService.getUsers(connection, database)) {
                    // A user is listed once per database read when any role granted to them
                    // matches this role.
                    if (user.getPrivileges().stream().anyMatch(role -> role.matches(roleEntry))) {
                        users.add(user);
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged; users found before it are still shown.
            Logger.warn(e, "Failed to read the users of role " + roleEntry.getName());
        }
        userViewer.setInput(users);
        updateButtonStates();
    }

    /**
     * Lists the users again with the last chosen scope.
     */
    final void refresh() {
        showRoleUsers(usersInAllDbs);
    }

    final void selectAll() {
        userTable.selectAll();
        updateButtonStates();
    }

    final void clearSelection() {
        userTable.deselectAll();
        updateButtonStates();
    }

    /**
     * Revokes this role from the selected users on the server, then lists the users again.
     */
    final void removeSelected() {
        List<Role> users = userViewer.getStructuredSelection().toList();
        // An empty selection does nothing and asks nothing.
        if (users.isEmpty()) {
            return;
        }
        if (!MessageDialogs.confirmOkCancel(getShell(), "Revoke Role",
                "Revoke role \"" + roleEntry.getName() + "\" from " + users.size() + " user(s)?")) {
            return;
        }
        Map<Role, List<RoleEntry>> rolesByUser = new HashMap<>();
        for (Role user : users) {
            rolesByUser.put(user, List.of(roleEntry));
        }
        userService.setUserPrivilegesAsync(connection, rolesByUser,
                (java.util.function.Consumer) done -> {
                    // The dialog may close before the server answers; the result is then dropped.
                    if (!getShell().isDisposed()) {
                        refresh();
                    }
                },
                (app.utils.ScanCallback) (done, user, error) -> {
                    if (getShell().isDisposed()) {
                        return;
                    }
                    // The list is read again before the error shows, so it reflects what the
                    // server now holds.
                    refresh();
                    MessageDialogs.showError(getShell(), "Revoke Role",
                            "Failed to revoke the role from user \"" + (user == null ? "" : ((Role) user).getName()) + "\"", (Throwable) error);
                },
                getShell().getDisplay()::asyncExec);
    }

    final void updateButtonStates() {
        // removeUsersButton stays null when adding a role, since there is no users tab, and both
        // buttons may already be disposed.
        if (revokeButton != null && !revokeButton.isDisposed()) {
            // Revoke follows the inherited-roles selection and is off in read-only mode; revoking
            // from users depends only on the user selection.
            revokeButton.setEnabled(!isReadOnly() && !roleViewer.getSelection().isEmpty());
        }
        if (removeUsersButton != null && !removeUsersButton.isDisposed()) {
            removeUsersButton.setEnabled(!userViewer.getSelection().isEmpty());
        }
    }
}
