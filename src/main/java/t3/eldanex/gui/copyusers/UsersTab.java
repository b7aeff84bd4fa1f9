/*
 * Shows the users of one database on one connection as a tree, filterable by role, and supports
 * add, edit, drop, copy, paste, grant and revoke. refresh loads the catalog asynchronously.
 * refreshRoleFilter then rebuilds the filter combo and roleFilters in matching order, and
 * reloadUsers feeds the matching users to the viewer. computePermissions, read from the current
 * selection, decides which buttons are enabled and which shortcuts act. Each action first checks
 * the USERS_TAB feature and reports changes to AppWindow. addLoadedUser, replaceUser and
 * removeUsers update the catalog and tree. Copied users live in a static list shared by all
 * instances.
 */
package t3.eldanex.gui.copyusers;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.ExportPageSupport;
import app.utils.Platform2;
import app.utils.Refreshable;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.connman.Connection3;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.usermgmt.RoleUserManager;
import t3.utils.role.Role;
import t3.utils.role.RoleEntry;
import t3.utils.role.RoleList;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;

/**
 * Top-level tree items hold Role objects (users) and their child items hold RoleEntry objects.
 * Every action below checks the item data type before casting.
 */
public final class UsersTab extends AbstractTab implements ExportPageSupport, Refreshable {

	/**
	 * Keys of the map built by computePermissions. Each key is always present with a Boolean
	 * value, so the unboxing casts elsewhere never meet null.
	 */
	private final static String ALLOW_EDIT_KEY = "allow_edit";
	private final static String ALLOW_DROP_KEY = "allow_drop";
	private final static String ALLOW_GRANT_KEY = "allow_grant";
	private final static String ALLOW_REVOKE_KEY = "allow_revoke";
	private final static String COPY_USER_KEY = "copy_user";

	
	/**
	 * Clipboard of copied users. It is static, so a copy made in one UsersTab can be pasted in
	 * another. copyUsers replaces its contents, and pasteUsers copies each entry again so the same
	 * list can be pasted repeatedly.
	 */
	static List<Role> copiedUsers = new ArrayList<>();

	private AppWindow appWindow;
	private RoleUserManager userService;
	private String database;

	/* this string represents the name of an object 
	 * we want to select after refreshing the treeviewer model automatically. */
	private String pendingSelectName;

	/**
	 * Every user fetched by the last successful refresh, before role filtering. It stays empty
	 * until the first fetch succeeds.
	 */
	private RoleList userCatalog = new RoleList();

	/**
	 * Current role filter. An empty RoleEntry means "<any>", matching entry 0 of roleFilters.
	 * ListSelectionHandler replaces it from roleFilters when the combo selection changes.
	 */
	RoleEntry roleFilter = new RoleEntry();
	/**
	 * Raw list kept parallel to roleCombo: combo item i corresponds to element i here.
	 * refreshRoleFilter rebuilds both together. Changing one without the other breaks the index
	 * lookup in ListSelectionHandler.
	 */
	List roleFilters = new ArrayList();

	private DatabaseInfoBar connectionPanel;
	private TreeViewer userTreeViewer;
	Tree userTree;

	private Button editButton;
	private Button addButton;
	private Button dropButton;
	private Button refreshButton;
	private Button revokeButton;
	private Button grantButton;

	/**
	 * Package-visible so that ListSelectionHandler can read its selection index.
	 */
	Combo roleCombo;

	private final static String USER_TAB = "UserTab";

	/**
	 * Factory for new tabs: it builds the tab, activates it, then calls refresh. The tree stays
	 * empty and disabled until the asynchronous fetch completes.
	 */
	public static UsersTab create(Composite parent, AppWindow appWindow, Connection3 connection, String database, String pendingName) {
		var tab = new UsersTab(parent, appWindow, connection, database, pendingName);
		tab.activate();
		tab.refresh();
		return tab;
	}

	/**
	 * The connection is set before buildLayout because the info bar reads getConnection.
	 * buildLayout must also run before the shortcuts are attached, since it creates userTree.
	 */
	private UsersTab(Composite parent, AppWindow appWindow, Connection3 connection, String database, String pendingName) {
		super(parent, SWT.NONE, null);
		this.appWindow = appWindow;
		this.userService = this.appWindow.getConnectionManager().getUserService();
		this.setConnection(connection);
		this.database = database;
		this.pendingSelectName = pendingName;
		buildLayout();

		// create keyboard shortcuts

		var table = new ShortcutTable();
		// MOD1 is Command on macOS and Ctrl elsewhere. Paste has no selection precondition;
		// pasteUsers returns on its own when nothing was copied.
		table.forKeyCombination(SWT.MOD1, 'V').bind(() -> {
			pasteUsers();
		});
		table.forKeyCombination(SWT.MOD1, 'C').bind(() -> {
			// Copy acts only when the selection holds users and no role entries.
			if ((Boolean) computePermissions().get(COPY_USER_KEY)) {
				copyUsers();
			}
		});

		ShortcutListeners.attachKeyListeners(this.userTree, table);
	}

	/**
	 * for tab restore
	 */
	UsersTab(UsersTabState state, KeyValues params) {
		// Restore path: the private constructor gets a null connection and a null pending name.
		// readState then sets database from the saved state, the same value already passed in.
		this((Composite)params.get("parent"), (AppWindow) params.get("appWindow"), null, (String)state.get("database"), null);
		readState(state);
		this.userService = this.appWindow.getConnectionManager().getUserService();
		// Once withConnection supplies the connection, the info bar is updated and a refresh is
		// deferred. The private constructor itself never loads users.
		withConnection(state, (Consumer<Connection3>) connection -> {
			this.connectionPanel.updateConnection(connection);
			getParent().redraw();
			deferRunnable(this::refresh);
		});
	}

	/**
	 * The database name doubles as the tab key. insertUsers also assigns it to each pasted user.
	 */
	@Override
	public String getTabKey() {
		return database;
	}

	/**
	 * Package-visible hook that the button listeners call before their action. It applies the
	 * window's plain flags to this shell, then calls refreshIfAlive.
	 */
	final void refreshMenuAndTree() {
		this.appWindow.applyPlainFlags(getShell());
		this.refreshIfAlive();
	}

	@Override
	public void refreshAncestors() {
		// Does nothing before initialization. Otherwise it asks the window to select this database
		// under the tab's connection.
		if (isInitialized() == false) return;
		this.appWindow.selectChildOfConnection(getConnection(), getTabKey());
	}

	/**
	 * Builds the layout top to bottom: info bar, separator, filter row, then a two-column panel.
	 * That panel has a bold "Users" label spanning both columns, the tree on the left and the
	 * buttons on the right. updateButtons comes last because it reads userTree and sets every
	 * button.
	 */
	private void buildLayout() {
		setLayout(GridLayoutBuilder.withoutSpacing().build());
		createConnectionPanel(this);
		SwtUtils.createSeparator(this);
		var bottomPanel = new Composite(this, SWT.NONE);
		bottomPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		bottomPanel.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 8).build());
		createFilterRow(bottomPanel);
		var panel = new Composite(bottomPanel, SWT.NONE);
		panel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		var grid = GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 8, 0).columns(2).spacing(-1, 5).build();
		panel.setLayout(grid);
		var label = new Label(panel, SWT.NONE);
		label.setText("Users");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		label.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());
		createTreeArea(panel);
		createButtons(panel);
		updateButtons();
		this.pack(true);
	}

	private void createConnectionPanel(Composite parent) {
		var composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		var grid  = GridLayoutBuilder.withoutSpacing().marginSize(8, 5).build();
		composite.setLayout(grid);
		connectionPanel = DatabaseInfoBar.create(composite, getConnection(), getTabKey(),
				getDefaultText(), NodeKind.COLLECTION, Optional.empty());
	}

	private void createFilterRow(Composite parent) {
		var composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		var grid = FormLayouts.createGridLayout(2);
		composite.setLayout(grid);
		var label = new Label(composite, SWT.NONE);
		label.setText("Filter by role:");
		// ListSelectionHandler handles its selections by mapping the selected index into
		// roleFilters.
		roleCombo = (Combo) WidgetFactory2.comboFactory.createWidget(composite);
		roleCombo.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		roleCombo.addSelectionListener(new ListSelectionHandler(this));
	}

	/**
	 * Single-column tree with a hidden header. The TreeColumnLayout weight of 1 gives the only
	 * column the full width. AccessLabelProvider labels the rows and ViewerComparator sorts them
	 * by label.
	 */
	private void createTreeArea(Composite parent) {
		var composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		var grid = FormLayouts.createGridLayout(1);
		composite.setLayout(grid);

		var subcomposite = new Composite(composite, SWT.NONE);
		subcomposite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		userTree = (Tree) WidgetFactory2.treeFactory.createWidget(subcomposite);
		userTree.setHeaderVisible(false);
		var treeColumn = new TreeColumn(userTree, SWT.NONE);
		var layout = new TreeColumnLayout();
		layout.setColumnData(treeColumn, new ColumnWeightData(1));
		subcomposite.setLayout(layout);
		userTreeViewer = new TreeViewer(userTree);
		new TreeViewerColumn(userTreeViewer, treeColumn);
		userTreeViewer.setLabelProvider(new AccessLabelProvider());
		userTreeViewer.setContentProvider(new RoleTreeContentProvider());
		userTreeViewer.setComparator(new ViewerComparator());

		// Any selection change recomputes which buttons are enabled.
		userTreeViewer.addSelectionChangedListener(event -> {
			updateButtons();
		});
		var menu = new Menu(userTree);
		userTree.setMenu(menu);
		menu.addMenuListener(new UserListPanel(this, menu));
		userTree.addFocusListener(new UsersFocusRefreshListener(this));

		var table = new ShortcutTable();
		table.newBuilder(ShortcutBinder.plainKeyMatcher()).bind(this::editUser);
		// Remove shortcut: drops when the selection holds only users, otherwise revokes when it
		// holds only role entries. A mixed selection makes both flags false, so nothing happens.
		table.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).bind(() -> {
			var perms = computePermissions();
			if ((Boolean) perms.get(ALLOW_DROP_KEY)) {				
				dropUsers();
			} else if ((Boolean) perms.get(ALLOW_REVOKE_KEY)) {
				revokeRoles();
			}
		});
		ShortcutListeners.attachKeyListeners(userTree, table);
		userTree.addMouseListener(new DoubleClickEditListener(this));
	}

	/**
	 * One column of full-width push buttons, with margins that differ on macOS. The Edit, Drop and
	 * Refresh listeners call refreshMenuAndTree before editUser, dropUsers and refresh
	 * respectively.
	 */
	private Composite createButtons(Composite parent) {
		var composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(false, true).build());
		var grid = GridLayoutBuilder.create().columns(1).equalWidthColumns(false).marginSize(0, 0).
				margins(Platform2.isMac() ? 0 : 5, Platform2.isMac() ? 4 : 9, 0, 0).build();
		composite.setLayout(grid);
		addButton = new Button(composite, SWT.PUSH);
		addButton.setAlignment(SWT.CENTER);
		addButton.setText("Add...");
		addButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		addButton.addSelectionListener(new ApplyAndAddListener(this));

		editButton = new Button(composite, SWT.PUSH);
		editButton.setAlignment(SWT.CENTER);
		editButton.setText("Edit...");
		editButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		editButton.addSelectionListener(new ResetAndSaveListener(this));

		dropButton = new Button(composite, SWT.PUSH);
		dropButton.setAlignment(SWT.CENTER);
		dropButton.setText("Drop");
		var data = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build();
		dropButton.setLayoutData(data);
		dropButton.addSelectionListener(new SaveAndRefreshListener(this));

		grantButton = new Button(composite, SWT.PUSH);
		grantButton.setAlignment(SWT.CENTER);
		grantButton.setText("Grant Roles...");
		data = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build();
		grantButton.setLayoutData(data);
		grantButton.addSelectionListener(new CloseAfterRefreshListener(this));

		revokeButton = new Button(composite, SWT.PUSH);
		revokeButton.setAlignment(SWT.CENTER);
		revokeButton.setText("Revoke Role");
		data = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build();
		revokeButton.setLayoutData(data);
		revokeButton.addSelectionListener(new ApplyAndRemoveListener(this));

		refreshButton = new Button(composite, SWT.PUSH);
		refreshButton.setAlignment(SWT.CENTER);
		refreshButton.setText("Refresh");
		data = LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build();
		refreshButton.setLayoutData(data);
		refreshButton.addSelectionListener(new ResetAndRefreshListener(this));

		return composite;
	}

	/**
	 * Starts the asynchronous fetch of all users for this database. While it runs, the tree and
	 * the Add, Edit and Drop buttons are disabled. Grant and Revoke keep their state until
	 * reloadUsers calls updateButtons.
	 */
	@Override
	public void refresh() {

		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		this.userTree.setEnabled(false);
		this.addButton.setEnabled(false);
		this.editButton.setEnabled(false);
		this.dropButton.setEnabled(false);

		var display = getShell().getDisplay();

		// The last lambda hands runnables to Display.asyncExec, which runs them on the UI thread
		// that owns these widgets.
		this.userService.fetchUsersAsync(getConnection(), database, (users) -> {
			// The tab may have been closed while the fetch ran; in that case the result is
			// dropped.
			if (SwtUtils.anyDisposed(new Widget[] { userTree, addButton, editButton, dropButton })) {
				return null;
			}
			this.userTree.setEnabled(true);
			this.addButton.setEnabled(true);
			this.editButton.setEnabled(true);
			this.dropButton.setEnabled(true);
			userCatalog = users;
			// The filter is rebuilt before reloading. A filter whose role is gone from the new
			// catalog is therefore reset to <any> before the tree is filled.
			this.refreshRoleFilter();
			this.reloadUsers();
			return null;
		}, (ex) -> {
			if (this.isDisposed())
				return;
			// After a failed fetch, the tree and the three buttons stay disabled until a later
			// refresh succeeds.
			MessageDialogs.showError(this.getShell(), "Users", "Could not read users from database:", ex);
			Logger.warn(ex, "Cannot read users.");
		}, (r) -> {
			display.asyncExec(r);
		});
	}

	/**
	 * Filters the catalog by roleFilter and shows the result, so the viewer holds only the
	 * matching users, not the full catalog.
	 */
	final void reloadUsers() {

		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		List<Role> catalog = userCatalog.findMatching(roleFilter);
		userTreeViewer.setInput(catalog);
		// try to select a pending name:
		if (StringUtils.isBlank(pendingSelectName) == false) {
			// The first user with exactly that name is expanded one level to show its role
			// entries, then selected and revealed.
			catalog.stream().filter(place -> place.getName().equals(pendingSelectName)).findFirst().ifPresent(place -> {
				userTreeViewer.expandToLevel(place, 1);
				userTreeViewer.setSelection(new StructuredSelection(place), true);
			});
			// Cleared whether or not a match was found, so later reloads never reselect that name.
			pendingSelectName = null;
		}
		this.updateButtons();

	}

	/**
	 * Opens PasswordEditor (second argument true) for this connection and database. On OK, the
	 * returned user goes to AppWindow.onChildAdded and is selected in the tree; Cancel changes
	 * nothing.
	 */
	final void addUser() {

		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		var dialog = new PasswordEditor(getShell(), true, this.userService);
		dialog.setConnectionAndDatabase(getConnection(), this.database);
		if (dialog.open() != Window.OK) {
			return;
		}
		var role = dialog.getUser();
		appWindow.onChildAdded(getConnection(), this.database, role);

		if (role.containsPrivilege(this.roleFilter) == false) {
			/* reset the role filter to "<any>", or else the node will not be visible. */
			this.roleFilter = new RoleEntry();
		}
		
		var selection = new StructuredSelection(role);
		this.userTreeViewer.setSelection(selection, true);
	}

	/**
	 * Edits the single selected user. PasswordEditor gets a copy, so Cancel leaves the tree's Role
	 * untouched. On OK, AppWindow receives the original name together with the edited user, so a
	 * rename can be matched to the old entry.
	 */
	final void editUser() {

		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		var selection = this.userTree.getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}

		/*
		 *  fail silently; this function can be called, even though the button is disabled.
		 */
		var permissions = computePermissions();
		if (!(Boolean) permissions.get(ALLOW_EDIT_KEY)) {
			return;
		}

		// The permission check above already ensured exactly one selected item that is a Role.
		var item = selection[0];
		var data = item.getData();
		if (data instanceof Role == false) {
			return;
		}
		var role = (Role) data;

		var dialog = new PasswordEditor(getShell(), false, this.userService);
		dialog.setConnectionAndDatabase(getConnection(), this.database);
		dialog.setUser(role.copy());
		if (dialog.open() != Window.OK) {
			return;
		}
		appWindow.onChildChanged(getConnection(), this.database, role.getName(), dialog.getUser());
	}

	/**
	 * Copies the selected users into the shared clipboard, skipping role entries. It then aligns
	 * each copy's roles with the roles that exist on the connection. getRoles is called
	 * synchronously once per database name.
	 */
	final void copyUsers() {

		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		/*
		 *  fail silently; this function can be called, even though the button is disabled.
		 */
		var selection = this.userTree.getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}

		// Each copy replaces the whole clipboard, including users copied earlier in another tab.
		copiedUsers.clear();
		for (var item : selection) {
			if (item.getData() instanceof Role) {
				copiedUsers.add(((Role)item.getData()).copy());
			}
		}
		
		/* merge users' privilege list with roles from the database */
		
		var dbRoles = new HashSet<RoleEntry>();
		List<String> databases = getConnection().getDatabaseNames();
		
		for (var db : databases) {
			var list = this.userService.getRoles(getConnection(), db, true, true);
			dbRoles.addAll(list);
		}
		
		for (var u : copiedUsers) {
			mergeRoles(u, dbRoles);
		}
	}

	/**
	 * Rebuilds a user's privileges from the database side. It keeps each database role whose name
	 * and database both equal one of the user's privileges, and sets the grants to copies of those
	 * roles' children. Example: privileges [read@sales, custom@sales], with only read@sales in
	 * dbRoles, leave privileges [read@sales] and grants equal to read@sales's children.
	 * custom@sales is dropped.
	 */
	private void mergeRoles(Role role, HashSet<RoleEntry> dbRoles) {
		var roles = new ArrayList<RoleEntry>(role.getPrivileges());
		/*
		 *  Remove all roles that do not exist in database.
		 *  We'll use the privileges from the database.
		 */
		var finalRoles = dbRoles.stream().filter(rr -> {
			return roles.stream().anyMatch(rx -> rx.getName().equals(rr.getName()) && 
					rx.getDatabase().equals(rr.getDatabase()));
		}).toList();
		var grants = finalRoles.stream().flatMap(r -> r.getChildrenCopy().stream()).collect(Collectors.toList());
		role.setPrivileges(finalRoles);
		role.setGrants(grants);
	}

	/**
	 * Returns before the feature check when the clipboard is empty.
	 */
	final void pasteUsers() {
		if (copiedUsers.isEmpty()) return;
		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}
		/* clone the users; else they would be modified/reused multiple times! */
		var copiedUsers = UsersTab.copiedUsers.stream().map(u -> u.copy()).collect(Collectors.toList());
		insertUsers(copiedUsers);
	}
	
	/**
	 * Paste pipeline. It loads every database role, retargets the users to this database and
	 * validates them. CopyConflictDialog resolves any errors, then deactivated users are dropped
	 * and renames are applied. Finally it asks for passwords, creates or updates each user and
	 * reports the outcome. Each early exit after validation drains pending first.
	 */
	private void insertUsers(List<Role> users) {
		
		if (users.isEmpty()) return;
		
		// pending operations after conflict dialog:
		LinkedList<Runnable> pending = new LinkedList<>();
		
		var dbRoles = new HashSet<RoleEntry>();
		// Any failure while reading roles shows the error and aborts before any user is touched.
		try {
			List<String> databases = getConnection().getDatabaseNames();
			for (var db : databases) {
				var list = this.userService.getRoles(getConnection(), db, true, true);
				dbRoles.addAll(list);
			}
		} catch (Exception ex) {
			MessageDialogs.showError(getShell(), "Operation status", ex);
			return;
		}
		// Every pasted user is retargeted to this tab's database, whichever database it was copied
		// from.
		users.forEach(u -> u.setDatabase(getTabKey()));

		// check users for correctness
		
		var existingNames = userCatalog.getRoles();
		// Builds one EditState per user, in input order. Users without errors keep active=true and
		// empty Optionals.
		var prepare = users.stream().map(u -> checkUser(u, dbRoles, existingNames)).toList();
		var errors = prepare.stream().filter(ue -> ue.hasErrors()).collect(Collectors.toList());
		// The conflict dialog opens only when at least one user has an error. Through its
		// listeners it edits those EditStates' active, nameValue, allSelected and noneSelected
		// fields.
		if (errors.isEmpty() == false) {
			final var dialog = new CopyConflictDialog(getShell());
			dialog.setContext(getConnection(), this.getTabKey(), this.userService);
			dialog.addIssues(errors);
			dialog.setPendingActions(pending);
			int rc = dialog.open();
			if (rc != Window.OK) {
				while (pending.isEmpty() == false) {
					pending.poll().run();
				}
				return;
			}
		}
		// remove all users that initially had errors, but have been disabled:
		
		var applyUsers = prepare.stream().filter(ue -> ue.active).map(u -> applyRename(u)).collect(Collectors.toList());
		// Every user was deactivated, so there is nothing to apply.
		if (applyUsers.isEmpty()) {
			while (pending.isEmpty() == false) {
				pending.poll().run();
			}
			return;
		}
		
		// request user passwords:
		
		var dialog = new CopyPasswordDialog(getShell());
		dialog.setUsers(applyUsers);
		var rc = dialog.open();
		if (rc != Window.OK) {
			while (pending.isEmpty() == false) {
				pending.poll().run();
			}
			return;
		}
		var okNames = new ArrayList<Role>();
		var nokNames = new HashMap<Role, Throwable>();

		// Users are processed one by one; a failure is recorded and the loop continues.
		// allSelected=true routes a user through insertUser, which calls service.updateUser, and
		// the tree entry with that name is removed before the new one is added. Every other user
		// goes through updateUser, which calls service.createUser. Example: a conflict-free user
		// has an empty allSelected, so orElse gives false and the user is created.
		for (var user : applyUsers) {
			if (user.allSelected.orElse(false)) {
				var state = insertUser(this.getConnection(), this.database, user.user, userService);
				if (state.state == OperationStatus.Done) {
					var newUser = state.getUser();
					appWindow.onChildrenRemoved(getConnection(), this.getTabKey(), List.of(newUser.getName()));
					appWindow.onChildAdded(getConnection(), this.getTabKey(), newUser);
					okNames.add(newUser);
				} else {
					// Failures are keyed by Role, so the report lists them in HashMap order, not
					// in paste order.
					nokNames.put(state.user, state.error);
				}
			} else {
				var state = updateUser(this.getConnection(), this.database, user.user, userService);
				if (state.state == OperationStatus.Done) {
					var newUser = state.getUser();
					appWindow.onChildAdded(getConnection(), this.getTabKey(), newUser);
					okNames.add(newUser);
				} else {
					nokNames.put(state.user, state.error);
				}
			}
		}
		/*
		 * Display (potential) errors:
		 */
		int okCount = okNames.size();
		int nokCount = nokNames.size();
		
		// "was" is chosen for counts below 2, including 0. Example: okCount 3 gives "3 " +
		// pluralize("user", 3) + " were inserted.".
		String okMessage = okCount + " " + TextUtils2.pluralize("user", okCount) + 
				(okCount < 2 ? " was" : " were") + 
				" inserted.";
		
		// Only a fully successful paste shows an information dialog.
		if (nokCount == 0) {
			MessageDialogs.showInformation(getShell(), "Operation status", okMessage);
			return;
		} 
		
		var sb = new StringBuilder();
		
		// One line per failure: "User: <name>" with the cause text from
		// ExceptionMessages.withCause.
		for (var err : nokNames.entrySet()) {
			String msg = ExceptionMessages.withCause("User: " + err.getKey().getName(), err.getValue());
			sb.append(msg);
			sb.append("\n");
		}
		
		String errMessage = nokCount + " " + TextUtils2.pluralize("user", nokCount) + 
				(nokCount < 2 ? " was" : " were") + 
				" failed.\n" + sb.toString();
		

		/* --- show it! --- */
		
		String message = (okCount > 0 ? okMessage + "\n" : "") + (nokCount > 0 ? errMessage + "\n" : "");
		// The success line is included only when okCount > 0. It is followed by the failure count
		// and the per-user lines.
		MessageDialogs.showError(getShell(), "Operation status", message);
	}
	
	/**
	 * Runs service.updateUser for the role. Any Exception becomes a Failed LoadResult instead of
	 * propagating; success yields Done.
	 */
	private LoadResult insertUser(Connection3 connection, String database, Role role, RoleUserManager service) {
		try {
			service.updateUser(connection, database, role);
		} catch (Exception ex) {
			return new LoadResult(this, role, ex);
		}
		return new LoadResult(this, role);
	}
	
	/**
	 * Runs service.createUser the same way: Done on success, Failed with the caught exception
	 * otherwise.
	 */
	private LoadResult updateUser(Connection3 connection, String database, Role role, RoleUserManager service) {
		try {
			service.createUser(connection, database, role);
		} catch (Exception ex) {
			return new LoadResult(this, role, ex);
		}
		return new LoadResult(this, role);
	}
	
	/**
	 * Changes the wrapped Role in place. When noneSelected is true, the name becomes nameValue, or
	 * stays as it is if the name field was never edited. Otherwise the name is left unchanged.
	 */
	private EditState applyRename(EditState user) {
		
		var selectedNone = user.noneSelected.orElse(false);
		if (selectedNone) {
			var name = user.user.getName();
			name = user.nameValue.orElse(name);
			user.user.setName(name);
		}
		
		return user;
	}
	
	
	/**
	 * Validates one pasted user. DUPLICATE_NAME means a catalog user has exactly the same name.
	 * NON_EXISTING_ROLE means a privilege's name matches no role name in any database; only names
	 * are compared here, unlike in mergeRoles. Example: privilege audit@sales passes if any
	 * database has a role named audit. The offending privileges are stored in the state.
	 */
	private EditState checkUser(Role role, Set<RoleEntry> dbRoles, List<Role> existingUsers) {
		var state = new EditState(this, role);
		if (existingUsers.stream().anyMatch(eu -> eu.getName().equals(role.getName()))) {
			state.addError(ValidationError.DUPLICATE_NAME);
		}
		
		var list = role.getPrivileges().stream().filter(rr -> {
			return dbRoles.stream().noneMatch(rx ->	rx.getName().equals(rr.getName()));
		}).collect(Collectors.toList());
		if (list.isEmpty() == false) {
			state.addError(ValidationError.NON_EXISTING_ROLE);
			state.addRoles(list);
		}
		
		return state;
	}

	/**
	 * Drops the selected users after confirmation. Role-entry items are skipped, so a selection of
	 * only role entries returns quietly.
	 */
	final void dropUsers() {

		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		/*
		 * fail silently; this function can be called, even though the button is disabled.
		 */
		final var selection = this.userTree.getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}

		List<Role> users = new ArrayList<>();
		for (final var item : selection) {
			if (item.getData() instanceof Role == false) {
				continue;
			}
			users.add((Role) item.getData());
		}

		if (users.isEmpty()) {
			return;
		}
		
		var caption = "Drop User";
		String message = "";
		// One user gets a quoted name; several get a count, for example "Drop 3 users?".
		if (users.size() == 1) {
			message = "Drop user \"" + users.get(0).getName() + "\"?";
		} else {
			message = "Drop " + users.size() + " users?";
		}
		
		if (MessageDialogs.confirmOkCancel(getShell(), caption, message) == false) {
			return;
		}
		var display = getShell().getDisplay();
		userService.dropUsersAsync(getConnection(), database, users, 
			removedUsers -> {
				if (this.isDisposed()) return;
				appWindow.onChildrenRemoved(getConnection(), this.database, removedUsers.stream().map(Role::getName).collect(Collectors.toList()));
			},
			(u, place, ex) -> {
				if (this.isDisposed()) return;
				appWindow.onChildrenRemoved(getConnection(),  this.database, u.stream().map(Role::getName).collect(Collectors.toList()));
				String n = "";
				if (place != null) {
					n = place.getName();
				}
				MessageDialogs.showError(this.getShell(), "Drop Users", "Failed to drop user \"" + n + "\"", ex);
		}, (r) -> display.asyncExec(r));
	}

	/**
	 * Lets the user pick roles in a UserListModel whose OK button reads Grant, then grants them
	 * asynchronously to the selected users; role-entry items are ignored. The picker opens before
	 * the selection is read, so an empty selection after OK grants nothing.
	 */
	final void grantRoles() {
		
		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		var model = new UserListModel(getShell(), userService, this.getConnection(), this.database);
		model.setOkLabel("Grant");
		if (model.open() != Window.OK) {
			return;
		}

		var roles = model.getChosenRoles();
		List<Role> users = new ArrayList<>();
		var selection = this.userTree.getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}
		for (var item : selection) {
			if (item.getData() instanceof Role) {
				users.add((Role) item.getData());
			}
		}
		
		var display = getShell().getDisplay();
		
		// Success and failure both rebuild the filter combo and refresh the viewer, so changed
		// role lists appear in the tree and among the filter choices.
		userService.grantRolesAsync(getConnection(), users, roles, (u) -> {
			if (this.isDisposed()) 
				return;
			this.refreshRoleFilter();
			this.userTreeViewer.refresh(true);
		}, (u, place, ex) -> {
			if (this.isDisposed()) 
				return;
			this.refreshRoleFilter();
			this.userTreeViewer.refresh(true);
			String n = "";
			if (place != null) {
				n = place.getName();
			}
			MessageDialogs.showError(this.getShell(), "Grant Roles", "Failed to grant roles to user " + n, ex);
		}, (r) -> display.asyncExec(r) );
	}

	/**
	 * Revokes the selected role entries from their users. Entries are grouped by the Role stored
	 * in the parent tree item, and user items themselves are skipped. Example: read and write
	 * under alice plus read under bob give {alice: [read, write], bob: [read]}, which is passed to
	 * setUserPrivilegesAsync.
	 */
	final void revokeRoles() {

		if (AppInfo.requireFeature(getShell(), AppFeature.USERS_TAB) == false) {
			return;
		}

		var userToRoleMap = new HashMap<Role, List<RoleEntry>>();
		var selection = this.userTree.getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}

		// Confirmation comes before the selection is grouped; cancelling changes nothing.
		String message = "Revoke selected user roles?";
		if (MessageDialogs.confirmOkCancel(getShell(), "Revoke Roles", message) == false) {
			return;
		}

		for (var item : selection) {
			if (item.getData() instanceof RoleEntry == false) {
				continue;
			}
			var role = (RoleEntry) item.getData();
			List<RoleEntry> rolelist;
			var user = (Role) item.getParentItem().getData();
			rolelist = userToRoleMap.computeIfAbsent(user, u -> new ArrayList<RoleEntry>());
			rolelist.add(role);
		}

		var display = getShell().getDisplay();

		// Both callbacks rebuild the filter and refresh the viewer. A failure also names the user
		// it failed on, or an empty name when place is null.
		this.userService.setUserPrivilegesAsync(getConnection(), userToRoleMap, (u) -> {
			if (this.isDisposed()) 
				return;
			this.refreshRoleFilter();
			this.userTreeViewer.refresh(true);
		}, (u, place, ex) -> {
			if (this.isDisposed()) 
				return;
			this.refreshRoleFilter();
			this.userTreeViewer.refresh(true);
			String n = "";
			if (place != null) {
				n = place.getName();
			}
			MessageDialogs.showError(this.getShell(), "Revoke Roles", "Failed to revoke roles from user " + n, ex);
		}, (r) -> display.asyncExec(r) );
	}

	/**
	 * Reloads the tree with the current filter, then rebuilds the combo so the new user's roles
	 * become filter choices.
	 */
	public void addLoadedUser(Role role) {
		userCatalog.add(role);
		this.reloadUsers();
		this.refreshRoleFilter();
	}

	/**
	 * Updates the user in place through copyFrom, so the viewer keeps the same element object. An
	 * unknown old name is handled as an addition.
	 */
	public void replaceUser(String oldName, Role newUser) {
		var object = userCatalog.findByName(oldName);
		if (object == null) {
			addLoadedUser(newUser);
			return;
		}
		object.copyFrom(newUser);
		userTreeViewer.refresh(object, true);
		this.refreshRoleFilter();
	}

	/**
	 * Names with no match in the catalog are skipped. The viewer and the filter combo are
	 * refreshed once afterwards.
	 */
	public void removeUsers(List<String> names) {
		// we have a list of user names
		names.stream()
			.map(userCatalog::findByName)
			.filter(Objects::nonNull)
			.forEach(userCatalog::remove);
		userTreeViewer.refresh(true);
		this.refreshRoleFilter();
	}

	/**
	 * Rebuilds roleFilters and roleCombo in lockstep. Index 0 is "<any>" with an empty RoleEntry,
	 * then one item per key and value of collectResourceMap, labelled "key @ value". Example: {k:
	 * [a, b]} gives "<any>", "k @ a", "k @ b" at indexes 0 to 2, and a filter matching
	 * RoleEntry(k, b) selects index 2.
	 */
	private void refreshRoleFilter() {
		roleFilters.clear();
		roleFilters.add(new RoleEntry());
		roleCombo.removeAll();
		roleCombo.add("<any>");
		// An empty filter name means <any>.
		if (roleFilter.getName().isEmpty()) {
			roleCombo.select(0);
		}
		int index = 1;
		var map = userCatalog.collectResourceMap();
		for (var d : map.keySet()) {
			for (var r : map.get(d)) {
				var e = new RoleEntry(d, r);
				roleFilters.add(e);
				roleCombo.add(d + " @ " + r);
				if (e.matches(roleFilter)) {
					roleCombo.select(index);
				}
				index++;
			}
		}
		// No item matched the old filter, so the filter is reset to <any> and the next reloadUsers
		// shows every user.
		if (roleCombo.getSelectionIndex() < 0) {
			// still nothing selected? select <any> then:
			roleCombo.select(0);
			roleFilter = new RoleEntry();
		}
	}

	/**
	 * Derives permissions from the tree selection into a raw map that always holds all five keys.
	 * Edit requires exactly one item, and that item must be a user. Drop, grant and copy require
	 * users only; revoke requires role entries only. Example: alice plus one of her role entries
	 * sets both users and roles, so every flag is false.
	 */
	final Map computePermissions() {

		Map map = new HashMap();

		final var selection = this.userTree.getSelection();
		if (selection == null || selection.length == 0) {
			/* no selection ==> nothing allowed */
			map.put(ALLOW_EDIT_KEY, false);
			map.put(ALLOW_DROP_KEY, false);
			map.put(ALLOW_GRANT_KEY, false);
			map.put(ALLOW_REVOKE_KEY, false);
			map.put(COPY_USER_KEY, false);
			return map;
		}

		if (selection.length > 1) {
			/* allow_edit is disabled, if more than one node is selected. */
			map.put(ALLOW_EDIT_KEY, false); 
		} else if (selection[0].getData() instanceof Role == false) {
			/*
			 * if the user selected a role entry instead of a user,
			 * we can't allow editing either.
			 */
			map.put(ALLOW_EDIT_KEY, false);
		} else {
			map.put(ALLOW_EDIT_KEY, true);
		}

		/*
		 * "Copy user" is allowed only if we selected one or more users
		 */

		boolean perm_drop = false;
		boolean perm_grant = false;
		boolean perm_revoke = false;
		boolean users = false;
		boolean roles = false;

		// Scanning stops once both kinds have been seen. Items that are neither Role nor RoleEntry
		// affect no flag.
		for (final var s : selection) {
			if (users && roles) {
				break;
			}
			if (s.getData() instanceof Role) {
				users = true;
				perm_drop = true;
				perm_grant = true;
			} else if (s.getData() instanceof RoleEntry) {
				roles = true;
				perm_revoke = true;
			}
		}

		if (roles && users) {
			perm_drop = false;
			perm_grant = false;
			perm_revoke = false;
		}

		map.put(ALLOW_DROP_KEY, perm_drop);
		map.put(ALLOW_GRANT_KEY, perm_grant);
		map.put(ALLOW_REVOKE_KEY, perm_revoke);
		map.put(COPY_USER_KEY, users && !roles);
		return map;
	}

	/**
	 * Add and Refresh are always enabled here; the other four buttons follow computePermissions.
	 */
	private void updateButtons() {
		var permissions = this.computePermissions();
		addButton.setEnabled(true);
		editButton.setEnabled((Boolean) permissions.get(ALLOW_EDIT_KEY));
		dropButton.setEnabled((Boolean) permissions.get(ALLOW_DROP_KEY));
		grantButton.setEnabled((Boolean) permissions.get(ALLOW_GRANT_KEY));
		revokeButton.setEnabled((Boolean) permissions.get(ALLOW_REVOKE_KEY));
		refreshButton.setEnabled(true);
	}

	/**
	 * Stores the connection panel data, the database (an empty string if null) and, when
	 * connected, the connection's UUID under "connectionId".
	 */
	public UsersTabState createState() {
		var tab = new UsersTabState();
		this.writeState(tab);
		if (this.getConnection() != null) {
			tab.put2("connectionId", this.getConnection().getInfoUuid().toString());
		}
		return tab;
	}

	private void writeState(UsersTabState tab) {
		tab.accept(connectionPanel);
		tab.put2("database", Strings.nullToEmpty(this.database));
	}

	/**
	 * Reads back the "database" value written by writeState; the restore constructor calls it.
	 */
	private void readState(UsersTabState tab) {
		this.database = (String) tab.get("database");
	}

	@Override
	public AppState captureState() {
		return createState();
	}
}
