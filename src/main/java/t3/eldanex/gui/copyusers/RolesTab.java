/*
 * Shows the roles of one database in a single-column table, with a filter combo,
 * Add/Edit/Remove/Refresh buttons, keyboard shortcuts and a context menu. reload fetches roles
 * asynchronously through RoleUserManager, narrows them by the filter and passes them to
 * populateRoles, which makes the list the viewer input and applies any pending or requested
 * selection. Adds and edits go through RolesPanel dialogs, removals through the role service, and
 * the results are reported to AppWindow. Copying stores user-defined roles in a static list shared
 * by every tab, and pasting creates retargeted, renamed copies in this tab's database.
 */
package t3.eldanex.gui.copyusers;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.ac.roles.DialogMode;
import t3.eldanex.gui.ac.roles.RolesPanel;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.Platform2;
import app.utils.Refreshable;
import app.utils.TextUtils2;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.usermgmt.RoleUserManager;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class RolesTab extends t3.utils.dock.tabs.AbstractTab implements app.utils.ExportPageSupport, Refreshable {

	private static final String EDIT_LABEL = "Edit...";
	private static final String VIEW_LABEL = "View...";
	/**
	 * Static, so roles captured in one tab can be pasted into a tab for another database;
	 * captureUserSelection replaces it, and copySelectedRoles reads it without clearing it, so the
	 * same capture can be pasted repeatedly.
	 */
	static List<t3.utils.role.RoleEntry> userSelection = new ArrayList<t3.utils.role.RoleEntry>();

	protected final app.eldanex.gui.AppWindow appWindow;
	protected RoleUserManager roleService;
	protected final String databaseName;
	/**
	 * Name of a role to select after the first load; populateRoles consumes it and then sets it to
	 * null.
	 */
	protected String pendingSelectionName;
	protected app.eldanex.gui.DatabaseInfoBar dataView;
	protected Label headerLabel;

    /**
     * Becomes the viewer's input in populateRoles, so removing entries from this list and
     * refreshing the viewer removes the rows.
     */
    protected List<t3.utils.role.RoleEntry> roles = new ArrayList<>();

	Combo filterCombo;
	TableViewer roleViewer;
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	Table roleTable;
	private Button refreshButton;
	private static final String TAB_NAME = "RolesTab";
	/**
	 * Connection id read from saved state; buildState writes it back while no connection is
	 * attached, so it survives a second save.
	 */
	private String restoredConnectionId;

	/**
	 * Builds the tab, activates it and loads the roles at once; refresh does nothing if the
	 * connection is null.
	 */
	public static RolesTab create(Composite parent, 
								  app.eldanex.gui.AppWindow appWindow, 
								  app.utils.connman.Connection3 connection, 
								  RoleUserManager roleService,
								  String databaseName, 
								  String pendingSelectionName) {
		RolesTab tab = new RolesTab(parent, appWindow, connection, roleService, databaseName, pendingSelectionName);
		tab.activate();
		tab.refresh();
		return tab;
	}
	
	public RolesTab(Composite parent, 
			        app.eldanex.gui.AppWindow appWindow, 
			        app.utils.connman.Connection3 connection, 
			        RoleUserManager roleService, 
			        String databaseName, 
			        String pendingSelectionName) {
		super(parent, SWT.NONE, connection);
		this.appWindow = appWindow;
		this.roleService = roleService;
		this.databaseName = databaseName;
		this.pendingSelectionName = pendingSelectionName;

		buildLayout(this);
		
		// Must run after buildLayout, since roleTable is created there; the two MOD1 combinations
		// capture the selection and paste the captured roles.
		ShortcutTable e = new ShortcutTable();
		e.forKeyCombination(SWT.MOD1, 67).perform(this::captureUserSelection);
		e.forKeyCombination(SWT.MOD1, 86).perform(() -> copySelectedRoles());
		ShortcutListeners.attachKeyListeners(roleTable, e);
	}

	/** Reconstruct this tab from a saved {@link RolesTabState} state. */
	public RolesTab(RolesTabState state, KeyValues values) {
		// The connection is passed as null here, so the constructor builds widgets without one and
		// the callback below attaches it, updates the info bar and defers the first refresh.
		this((Composite) values.get("parent"),
		     (app.eldanex.gui.AppWindow) values.get("appWindow"),
		     null,
		     app.eldanex.gui.AppWindow.getInstance().getConnectionManager().getUserService(),
		     (String) state.get("database"),
		     null);
		// Assigned after this(...) because Java requires the delegating constructor call to come
		// first.
		this.restoredConnectionId = (String) state.get("connectionId");
		captureControls();
		withConnection(state,
		  (java.util.function.Consumer<app.utils.connman.Connection3>) conn -> {
			dataView.updateConnection(conn);
			getParent().redraw();
			deferRunnable(this::refresh);
		  });
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	protected void refreshMenuAndTree() {
		appWindow.applyPlainFlags(getShell());
		refreshIfAlive();
	}

	@Override
	public void refreshAncestors() {
		// Until initialization the tab must not drive the tree selection in the main window.
		if (!isInitialized()) {
			return;
		}
		appWindow.selectChildOfConnection(getConnection(), getDatabaseName());
	}

	protected void buildLayout(Composite parent) {
		parent.setLayout(GridLayoutBuilder.create().marginSize(0,0).build());

		// Create the tab data view
		createDataView(parent);

		SwtUtils.createSeparator(parent);

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		buildControls(container);
		
		// Passing true also packs child composites, so the nested layouts get sizes before first
		// display.
		parent.pack(true);
	}

	private void buildControls(Composite parent) {
		// Two columns: the role table on the left and the button column on the right; the filter
		// row spans the first column only.
		parent.setLayout(GridLayoutBuilder.create().
                columns(2).equalWidthColumns(false).
                marginSize(0, 0).
                margins(5, 0, 0, 5).
                build());

		// Label + filter combo
		Composite rolesLabel = new Composite(parent, SWT.NONE);
		rolesLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		rolesLabel.setLayout(FormLayouts.createGridLayout(2));
	    Label l = new Label(rolesLabel, SWT.NONE);
	    l.setText("Filter roles by: ");
	    filterCombo = (Combo) WidgetFactory2.comboFactory.createWidget(rolesLabel);
		// The item order must match the indexes in selectedFilter: 0 all, 1 user-defined, 2
		// built-in.
		filterCombo.setItems("Built-In and User-Defined Roles", "Only User-Defined Roles", "Only Built-In Roles");
		// Selecting index 0 makes the first load show every role.
		filterCombo.select(0);
		filterCombo.addSelectionListener(new FilterSelectionListener(this));
		filterCombo.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		setWidgetId(filterCombo, "rolesCombo");

		// Empty label filling the second column of the first row, so the "Roles" heading starts on
		// a new row.
		Label lblNewLabel = new Label(parent, SWT.NONE);

		Label usersLabel = new Label(parent, SWT.NONE);
		usersLabel.setText("Roles");
		Font boldArial9Font = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		usersLabel.setFont(boldArial9Font);
		usersLabel.setLayoutData(LayoutDataBuilder.fillDefaults().span(2, 1).indent(0, 5).build());

		Composite treeContainer = new Composite(parent, SWT.NONE);
		treeContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		treeContainer.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).span(1,1).build());
		buildRoleTable(treeContainer);
		
		// Buttons container
		Composite buttonsContainer = new Composite(parent, SWT.NONE);
		buttonsContainer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).build());
		// The top and left margins differ on macOS, where buttons carry their own padding.
		buttonsContainer.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).
		                           marginSize(0, 0).
		                           margins(Platform2.isMac() ? 0 : 5, 
		                           		   Platform2.isMac() ? 4 : 9, 
		                           		   0, 
		                           		   0).build());

		addButton = new Button(buttonsContainer, SWT.PUSH);
		addButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).build());
		addButton.setText("Add...");
		addButton.addSelectionListener(new AddButtonListener(this));

		editButton = new Button(buttonsContainer, SWT.PUSH);
		editButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).build());
		editButton.setText(EDIT_LABEL);
		editButton.setEnabled(false);
		editButton.addSelectionListener(new EditRoleListener(this));

		removeButton = new Button(buttonsContainer, SWT.PUSH);
		removeButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).build());
		removeButton.setText("Remove");
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new RemoveButtonListener(this));


		refreshButton = new Button(buttonsContainer, SWT.PUSH);
		refreshButton.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).build());
		refreshButton.setText("Refresh");
		refreshButton.addSelectionListener(new RefreshButtonListener(this));
	}

	private void buildRoleTable(Composite treeContainer) {
		    
		// TableColumnLayout must be the layout of a composite that holds only the table, so the
		// table sits in its own container.
		Composite tableContainer = new Composite(treeContainer, SWT.NONE);
		tableContainer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		roleTable = (Table) WidgetFactory2.tableFactory.createWidget(tableContainer);
		roleTable.setHeaderVisible(false);
		
		TableColumn column = new TableColumn(roleTable, SWT.NONE);
		TableColumnLayout layout = new TableColumnLayout();
		// A single column with weight 1 always takes the whole table width as the container
		// resizes.
		layout.setColumnData(column, new ColumnWeightData(1));
		tableContainer.setLayout (layout);
		
		// Setup the viewer and table
		this.roleViewer = new TableViewer(roleTable);
		TableViewerColumn columnView = new TableViewerColumn(roleViewer, column);
		roleViewer.setLabelProvider(new RoleLabelProvider(this));
		roleViewer.setContentProvider(new ArrayContentProvider());
		// Opening a row, for example by double-click, is handled by RoleOpenListener.
		roleViewer.addOpenListener(new RoleOpenListener(this));
		roleViewer.addSelectionChangedListener(new SelectionChangeListener(this));

		ShortcutTable e = new ShortcutTable();
		e.forBinding(ShortcutAction2.GENERAL_REMOVE_ITEM).perform(this::removeRoles);
		ShortcutListeners.attachKeyListeners(roleTable, e);
		roleTable.addFocusListener(new FocusRefreshListener(this));

		Menu menu = new Menu(roleTable);
		roleTable.setMenu(menu);
		// The menu items are filled in by the listener each time the menu is shown, so they can
		// follow the current selection.
		menu.addMenuListener(new PasswordPage(this, menu));
	}

	/**
	 * True only for a non-empty selection with no BUILTIN entry; every element is cast to
	 * RoleEntry, so the viewer must hold only role entries.
	 */
	final boolean isAllUserSelection() {
		IStructuredSelection selection = (IStructuredSelection) roleViewer.getSelection();
		if (selection.isEmpty()) {
			return false;
		}
		
		return selection.toList().stream()
				.noneMatch(o -> ((t3.utils.role.RoleEntry) o).getRoleType() == t3.utils.role.RoleType.BUILTIN);
	}

	protected void createDataView(Composite parent) {
		dataView = DatabaseInfoBar.create(parent, getConnection(), getDatabaseName(),
		                                  getCollectionName(),
								          NodeKind.COLLECTION, 
								          Optional.empty());
	}

	@Override
	public void refresh() {
		if (getConnection() == null) return;

		reload(null);
	}

	/**
	 * selectedRole, if not null, is selected again after the fetch; it is matched by name and
	 * database rather than identity, so any object with the same key will select the row.
	 */
	public void reload(final t3.utils.role.RoleEntry selectedRole) {
		if (!AppInfo.checkFeature(getShell(), AppFeature.USERS_TAB)) {
			return;
		}

		var selectedFilter = selectedFilter();
		// The flag is true for the ALL and BUILTIN filters and false for USER; for BUILTIN the
		// result is narrowed further below.
		boolean builtInRolesOnly = !selectedFilter.equals(RoleFilter.USER);
		boolean showPrivileges = true;
		roleService.fetchRolesAsync(getConnection(), databaseName, builtInRolesOnly, showPrivileges,
		   res -> {
			var list = res;
			// Keeps only entries whose type is BUILTIN; ALL and USER pass the fetched list through
			// unchanged.
			if (selectedFilter.equals(RoleFilter.BUILTIN)) {
				List<t3.utils.role.RoleEntry> fil = new ArrayList<>();
				for (var role : list) {
					if (role.getRoleType().equals(t3.utils.role.RoleType.BUILTIN)) {
						fil.add(role);
					}
				}
				list = fil;
			}
			populateRoles(list);

			if (selectedRole != null) {
				for (var role : roles) {
					if (role.getName().equals(selectedRole.getName()) && role.getDatabase().equals(selectedRole.getDatabase())) {
						roleViewer.setSelection(new StructuredSelection(role));
						break;
					}
				}
			}

			// The result callback has a return type, so it returns null.
			return null;
		},
		e -> {
			// The fetch is asynchronous, so the tab may have been closed before it fails; then no
			// dialog is shown.
			if (isDisposed()) {
				return;
			}
			MessageDialogs.showError(getShell(), "Roles", "Could not read roles", e);
		});
	}

	private void populateRoles(List list) {
		// Guards against an asynchronous result arriving after the tab was disposed.
		if (isDisposed()) {
			return;
		}
		
		if (!AppInfo.checkFeature(getShell(), AppFeature.USERS_TAB)) {
			return;
		}
		
		this.roles = list;
        roleViewer.setInput(roles);

		// A pending name is tried only once: it is cleared even when no role matches, so later
		// reloads keep the user's own selection.
		if (!StringUtils.isBlank(pendingSelectionName)) {
			var sel = roles.stream().filter(ph -> ph.getName().equals(pendingSelectionName)).findFirst();
			sel.ifPresent(ph -> roleViewer.setSelection(new StructuredSelection(ph), true));
			pendingSelectionName = null;
		}
	}

	/**
	 * Remembers the selected user-defined roles for the copy shortcut.
	 */
	final void captureUserSelection() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.USERS_TAB)) {
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) roleViewer.getSelection();
		if (selection.isEmpty()) {
			return;
		}

		// A new list is assigned rather than the old one cleared, so a capture that fails below
		// leaves an empty selection.
		userSelection = new ArrayList<>();
		var iter = selection.iterator();
		while (iter.hasNext()) {
			t3.utils.role.RoleEntry role = (t3.utils.role.RoleEntry) iter.next();
			// A single non-USER role cancels the whole capture; for example, two user roles plus
			// one built-in role store nothing.
			if (role.getRoleType() != t3.utils.role.RoleType.USER) {
				userSelection.clear();
				break;
			}

			userSelection.add(role);
		}
	}

	public void copySelectedRoles() {
		// Checked before the feature check, so pasting with nothing captured never prompts about
		// the feature.
		if (userSelection.isEmpty()) {
			return;
		}

		if (!AppInfo.checkFeature(getShell(), AppFeature.USERS_TAB)) {
			return;
		}

		// Collects names given out during this paste, so two copies of the same name in one batch
		// do not collide.
		List<String> nList = new ArrayList<>();
		List<t3.utils.role.RoleEntry> toInsert = userSelection.stream().map(ph -> {
			// Works on copies, so the captured entries keep their names and databases and can be
			// pasted again.
			t3.utils.role.RoleEntry copy = ph.copy();
			changeOwner(copy, getDatabaseName());
			makeNameUnique(copy, roles, nList);
			return copy;
		}).collect(Collectors.toList());

		insertRoles(toInsert);
	}

	/**
	 * Creates roles one at a time and synchronously; a failure is recorded and the loop goes on,
	 * so one bad role does not stop the others.
	 */
	private void insertRoles(List<t3.utils.role.RoleEntry> list) {
		if (list.isEmpty()) {
			return;
		}

		Map<t3.utils.role.RoleEntry, Exception> failures = new HashMap<>();
		List<t3.utils.role.RoleEntry> refresh = new ArrayList<>();
		for (t3.utils.role.RoleEntry role : list) {
			try {
				// The entry returned by the service, not the submitted copy, is what gets reported
				// to the window.
				t3.utils.role.RoleEntry res = roleService.createRole(getConnection(), role);
				refresh.add(res);
			} catch (Exception e) {
				failures.put(role, e);
			}
		}

		for (t3.utils.role.RoleEntry role : refresh) {
			appWindow.addField(getConnection(), databaseName, role);
		}

		// show success message
		showSuccess(refresh);
		// show failures if any
		showFailures(failures);
	}

	private void showSuccess(List<t3.utils.role.RoleEntry> inserted) {
		if (!inserted.isEmpty()) {
			int successCount = inserted.size();
			// With TextUtils2.pluralize choosing the noun, one role reads "1 role was inserted."
			// and three read "3 roles were inserted.".
			String msg = successCount + " " + TextUtils2.pluralize("role", successCount) + 
					 (successCount < 2 ? " was" : " were") + 
					 " inserted.";
			MessageDialogs.showInformation(getShell(), "Operation status", msg);
		}
	}

	private void showFailures(Map<t3.utils.role.RoleEntry, Exception> failed) {
		if (!failed.isEmpty()) {
			// Each failure becomes one line naming the role and its exception cause, so all
			// failures appear in one dialog.
			String msg = failed.entrySet().stream()
				.map(e -> ExceptionMessages.withCause("Failed to insert: " + e.getKey().getName(), e.getValue()))
				.collect(Collectors.joining("\n"));
			MessageDialogs.showError(getShell(), "Operation status", msg);
		}
	}

	/**
	 * Prefixes "Copy_of_" until the name clashes with neither the roles in the table nor the names
	 * already given out, then records it in added; for example "reader" becomes "Copy_of_reader",
	 * or "Copy_of_Copy_of_reader" if that is taken too.
	 */
	private void makeNameUnique(t3.utils.role.RoleEntry actualHijackedRole, List<t3.utils.role.RoleEntry> in, List<String> added) {
		// force case-sensitive match
		List<String> names = in.stream()
		        .map(t3.utils.role.RoleEntry::getName)
		        .toList();
		String newName = actualHijackedRole.getName();
			while (names.contains(newName) || added.contains(newName)) {
				newName = "Copy_of_" + newName; 
			}
			actualHijackedRole.setName(newName);
			added.add(newName);
	}

	/**
	 * Moves a copied role into newDatabase. If the role came from "admin", only action resources
	 * that point at "admin" are retargeted; otherwise every action resource is. For example, an
	 * admin role with actions on admin and sales keeps its sales action unchanged.
	 */
	private void changeOwner(t3.utils.role.RoleEntry actualHijackedRole, String newDatabase) {
		String dbName = "admin";
		// toStringOrEmpty makes a null database compare as the empty string, so it goes to the
		// else branch.
		String oldDatabase = TextUtils2.toStringOrEmpty(actualHijackedRole.getDatabase());
		actualHijackedRole.setDatabase(newDatabase);
		
		if (oldDatabase.equals(dbName)) {
			actualHijackedRole.getActions().forEach(s -> { 
				if (TextUtils2.toStringOrEmpty(s.getResource().getDatabase()).equals(dbName)) {
					s.getResource().setDatabase(newDatabase);
				} 
			});

			actualHijackedRole.getOtherActions().forEach(s -> { 
				if (TextUtils2.toStringOrEmpty(s.getResource().getDatabase()).equals(dbName)) {
					s.getResource().setDatabase(newDatabase);
				} 
			});
		} else {
			actualHijackedRole.getActions().forEach(s -> s.getResource().setDatabase(newDatabase));
			actualHijackedRole.getOtherActions().forEach(s -> s.getResource().setDatabase(newDatabase));
		}

		// Child roles are moved to newDatabase in both the copied child list and the live one.
		actualHijackedRole.getChildrenCopy().forEach(role -> role.setDatabase(newDatabase));
		actualHijackedRole.getChildren().forEach(role -> role.setDatabase(newDatabase));
	}

	final void addRole() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.USERS_TAB)) {
			return;
		}

		// Opens the dialog with a blank USER role in this database; nothing is reported unless the
		// dialog ends with OK.
		var rolePresentationPresenter = new RolesPanel(getShell(), roleService, DialogMode.ADD_NEW_2_6);
		rolePresentationPresenter.setConnection(getConnection());
		var role = new t3.utils.role.RoleEntry("", databaseName);
		role.setRoleType(t3.utils.role.RoleType.USER);
		rolePresentationPresenter.setRoleEntry(role);

		if (rolePresentationPresenter.open() != Window.OK) {
			return;
		}

		t3.utils.role.RoleEntry nUser = rolePresentationPresenter.getRoleEntry();
		appWindow.addField(getConnection(), databaseName, nUser);
	}

	final void editRole() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.USERS_TAB)) {
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) roleViewer.getSelection();
		// Editing needs exactly one selected role; zero or several do nothing.
		if (selection.size() != 1) {
			return;
		}

		t3.utils.role.RoleEntry roleBeingEdited = (t3.utils.role.RoleEntry) selection.getFirstElement();

		DialogMode type; 
		// Any role that is not USER opens read-only, and its OK result is ignored below.
		if (!roleBeingEdited.getRoleType().equals(t3.utils.role.RoleType.USER)) {
			type = DialogMode.VIEW_2_6;
		} else {
			type = DialogMode.EDIT_2_6;
		}

		var rolePresentationPresenter = new RolesPanel(getShell(), roleService, type);
		rolePresentationPresenter.setConnection(getConnection());
		rolePresentationPresenter.setRoleEntry(roleBeingEdited);

		if (rolePresentationPresenter.open() != Window.OK) {
			return;
		}
		
		if (type == DialogMode.VIEW_2_6) {
			return;
		}

		t3.utils.role.RoleEntry nUser = rolePresentationPresenter.getRoleEntry();
		appWindow.updateField(getConnection(), databaseName, nUser);
	}

	protected void removeRoles() {
		if (!AppInfo.checkFeature(getShell(), AppFeature.USERS_TAB)) {
			return;
		}

		TableItem[] selection = roleTable.getSelection();
		if (selection == null || selection.length == 0) {
			return;
		}

		// Any selected role that is not USER stops the removal here without a message.
		if (!allSelectedAreUser()) {
			return;
		}

		// If only a built-in role is selected
		// it should not give the user the option
		// to remove it
		if (selection.length == 1 && selection[0].getData() instanceof t3.utils.role.RoleEntry) {
			t3.utils.role.RoleEntry role = (t3.utils.role.RoleEntry) selection[0].getData();
			if (role.getRoleType().equals(t3.utils.role.RoleType.BUILTIN)) {
				MessageDialogs.showInformation(getShell(), "Remove Role", "Built-in roles cannot be removed.");
				return;
			}
		}

        // Collects the selected entries that are not BUILTIN; rows whose data is not a RoleEntry
        // are skipped.
        List<t3.utils.role.RoleEntry> toRemove = new ArrayList<>();
        for (TableItem item : selection) {
			if (item.getData() instanceof t3.utils.role.RoleEntry) {
	            t3.utils.role.RoleEntry role = (t3.utils.role.RoleEntry) item.getData();
	            if (!role.getRoleType().equals(t3.utils.role.RoleType.BUILTIN)) { // remove only user roles
	                toRemove.add(role);
	            }
	        }
        }

        if (toRemove.isEmpty()) {
            MessageDialogs.showInformation(getShell(), "Remove Role", "Built-in roles cannot be removed.");
            return;
        }

		// The prompt counts roles, for example "Remove 3 selected user-defined roles?".
		String msg = (toRemove.size() == 1 ? "Remove selected user-defined role?"
										: "Remove " + toRemove.size() + " selected user-defined roles?");
		if (!MessageDialogs.confirmYesNo(getShell(), "Remove Roles", msg)) {
			return;
		}

		// Disable form controls
		setControlsEnabled(false);

		Shell shell = getShell();
		// Display.asyncExec runs a Runnable on the UI thread; it is handed to the service as the
		// way to run the callbacks, which touch widgets.
		Display display = shell.getDisplay();
		roleService.dropRolesAsync(
			getConnection(), toRemove,
			removed -> {
				appWindow.removeFields(getConnection(), databaseName, removed.stream()
										 .map(t3.utils.role.RoleEntry::getName)
										 .collect(Collectors.toList()));
				// Re-enable form controls
				setControlsEnabled(true);
			},
			(removed, failed, e) -> {
				// On failure the roles dropped before the error are still removed from the window,
				// and failed may be null, which leaves the role name in the message empty.
				appWindow.removeFields(getConnection(), databaseName, removed.stream()
										 .map(t3.utils.role.RoleEntry::getName)
										 .collect(Collectors.toList()));
				String loc = "";
				if (failed != null) {
					loc = failed.getName();
				}
				MessageDialogs.showError(getShell(), "Remove Roles", "Failed to remove role " + loc, e);
				// Re-enable form controls
				setControlsEnabled(true);
			},
			display::asyncExec
		);
	}

	public void onRoleUpdated(t3.utils.role.RoleEntry role) {
		reload(role);
	}

	public void onRoleCreated(t3.utils.role.RoleEntry role) {
		reload(role);
	}

	/** Removes the named roles from the table. */
	public void removeRolesByName(List<String> roleNames) {
		// Matches are collected into a new list first, because removing from roles while streaming
		// over it would fail with a ConcurrentModificationException.
		for (t3.utils.role.RoleEntry role : roles.stream().filter(u -> roleNames.contains(u.getName())).collect(Collectors.toList())) {
			roles.remove(role);
		}
		roleViewer.refresh(true, true);
	}

	protected void setControlsEnabled(boolean enabled) {
		// Async callbacks can arrive after the tab is closed; then no widget is touched.
		if (SwtUtils.anyDisposed(roleTable, addButton, editButton, removeButton, refreshButton)) {
			return;
		}

        roleTable.setEnabled(enabled);
        if (enabled) {
            updateButtonStates();
        } else {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
            refreshButton.setEnabled(false);
        }
    }

	/**
	 * Maps the combo index to a filter; an index with no case, such as -1 when nothing is
	 * selected, falls back to ALL.
	 */
	private RoleFilter selectedFilter() {
	    switch (filterCombo.getSelectionIndex()) {
	        case 0: return RoleFilter.ALL;
	        case 1: return RoleFilter.USER;
	        case 2: return RoleFilter.BUILTIN;
	        default: return RoleFilter.ALL;
	    }
	}

	protected void updateButtonStates() {
        TableItem[] selection = roleTable.getSelection();
        boolean isSelection = !(selection == null || selection.length == 0);
        refreshButton.setEnabled(true);
        addButton.setEnabled(true);
        if (!isSelection) {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        } else {

            // Several rows can be removed but not edited, so the button falls back to the Edit
            // label and is disabled.
            if (selection.length > 1) {
                editButton.setText(EDIT_LABEL);
                editButton.setEnabled(false);
            } else {
				// A single row whose data is not a RoleEntry leaves the edit button's label and
				// state unchanged.
				if (selection[0].getData() instanceof t3.utils.role.RoleEntry) {
					editButton.setText(editButtonLabel());
					editButton.setEnabled(true);
				}
            }

            removeButton.setEnabled(allSelectedAreUser());
        }
    }

	protected boolean allSelectedAreUser() {
        TableItem[] selection = roleTable.getSelection();
        boolean isSelection = !(selection == null || selection.length == 0);
        if (!isSelection) {
        	return false;
        }

        // Rows whose data is not a RoleEntry are skipped, so they do not block the result.
        for (TableItem selected : selection) {
			if (selected.getData() instanceof t3.utils.role.RoleEntry) {
				if (!((t3.utils.role.RoleEntry) selected.getData()).getRoleType().equals(t3.utils.role.RoleType.USER)) {
					return false;
				}
			}
        }

        return true;
    }

	/**
	 * Returns "View..." for a single non-USER role, "Edit..." for a single USER role, and ""
	 * otherwise.
	 */
	protected String editButtonLabel() {
		TableItem[] selection = roleTable.getSelection();
		var selectionSize = selection == null ? 0 : selection.length;
		if (selectionSize != 1) {
			return "";
		}

		if (selection[0].getData() instanceof t3.utils.role.RoleEntry) {
			t3.utils.role.RoleEntry selectedRole = (t3.utils.role.RoleEntry) selection[0].getData();
			if (!selectedRole.getRoleType().equals(t3.utils.role.RoleType.USER)) {
				return VIEW_LABEL;
			}

			return EDIT_LABEL;
		}

		return "";
	}

	public RolesTabState buildState() {
		var s = new RolesTabState();
		writeState(s);
		if (getConnection() != null)
			addConnectionInfo(s);
		// The connection id is stored so that restoreConnection can find it again; a restored tab
		// whose connection is not yet attached keeps the id it was restored with.
		s.put2("connectionId", getConnection() != null ? getConnection().getId().toString() : restoredConnectionId);
		return s;
	}

	private void writeState(RolesTabState s) {
		s.accept(dataView);
		
		// A null database is saved as "", so the state always holds a string.
		s.put2("database", Strings.nullToEmpty(databaseName));
	}

	/**
	 * Names a widget so that tests and tools can find it (kept as its widget data under "id").
	 */
	private static void setWidgetId(Combo widget, String id) {
		widget.setData("id", id);
	}

	@Override
	public AppState captureState() {
		return buildState();
	}
}
