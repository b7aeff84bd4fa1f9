package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.currentops.CurrentOpsTab;
import t3.eldanex.gui.database.ConnectionEventListener;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.gui.ActionMenuItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.state.StatefulObject;
import t3.utils.treeview.BaseNode;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.CollectionHistoryNode;
import t3.utils.treeview.CollectionNode;
import t3.utils.treeview.CollectionNode2;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.HostNode;
import t3.utils.treeview.IndexGroupNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.IndexOptions2;
import t3.utils.tree.ItemNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.treeview.TreeNode;
import t3.utils.tree.UsersFolderNode;
import t3.utils.tree.folders.BucketsFolderNode;
import t3.utils.tree.folders.CollectionsFolderNode;
import t3.utils.tree.folders.ExportFolderNode;
import t3.utils.tree.folders.IndexesFolderNode;
import t3.utils.tree.folders.RolesFolderNode;
import t3.utils.tree.folders.StoredFunctionsFolderNode;
import t3.utils.tree.folders.ViewsFolderNode;
import t3.utils.variants.VariantManager;
import t3.utils.variants.keys.VariantKey;

public final class ConnectionTreeView extends BaseNode implements StatefulObject {
	private final String edition = VariantManager.getInstance().getVariant(VariantKey.GlobalToolbar);
	final AppWindow appWindow;

	private Set selectedNodes = new LinkedHashSet<>();
	private Set checkedNodes = new LinkedHashSet<>();
	private Set connectionListeners = new LinkedHashSet<>();

	private final Set objectListeners = new LinkedHashSet<>();
	
	private void addTextItem(Menu contextMenu, String menuItemName, boolean isEnabled) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText(menuItemName);
		menuItem.applyBlankImage();
		
		menuItem.setEnabled(isEnabled);
		menuItem.addSelectionListener(new ConnectionTreeListener(this));
	}
	
	/**
	 * option19 chooses the plural label, and option32 disables the item. The item is omitted
	 * entirely without the copy feature.
	 */
	private void addCopyDatabasesItem(Menu contextMenu, OptionFlags f) {
		if (!AppInfo.isFeatureAvailable(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("Copy " + TextUtils2.selectForm("Database", !f.option19));

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_DATABASE_COPY_DATABASES);

		menuItem.setEnabled(!f.option32);
		menuItem.addSelectionListener(new EditSelectionListener(this));
	}

	private void addCopyAllCollectionsItem(Menu contextMenu, OptionFlags f) {
		if (!AppInfo.isFeatureAvailable(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("&Copy All Collections/Views/Buckets");

		menuItem.setEnabled(!f.option32);
		menuItem.addSelectionListener(new RefreshTreeListener(this));
	}
	
	private void addCopyViewsItem(Menu contextMenu) {
		if (!AppInfo.isFeatureAvailable(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("&Copy Views");

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_COLLECTION_COPY);
		
		menuItem.addSelectionListener(new UiRefreshListener(this));
	}
	
	private void addCopyBucketsItem(Menu contextMenu) {
		if (!AppInfo.isFeatureAvailable(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("&Copy Bucket(s)");

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_GRIDFS_COPY);
		
		menuItem.addSelectionListener(new WorkspaceRefreshListener(this));
	}
	
	private void addAddBucketItem(Menu contextMenu) {
		if (!AppInfo.isFeatureAvailable(AppFeature.GRIDFS_BUCKET_MANAGEMENT)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText("&Add Bucket...");
		menuItem.applyBlankImage();

		menuItem.addSelectionListener(new AppWindowOpenListener(this));
	}

	private void addDropIndexItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText("&Drop " + (f.option19 ? "Indexes" : "Index"));

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_INDEX_DROP);

		menuItem.applyBlankImage();
		menuItem.addSelectionListener(new AppWindowSelectionAdapter(this));
	}

	private void addHideIndexItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);

		// option18 means the index can be hidden. Otherwise the item offers to unhide it.
		if (f.option18) {
			menuItem.setText("&Hide Index");
		} else {
			menuItem.setText("&Unhide Index");
		}

		menuItem.applyBlankImage();
		menuItem.addSelectionListener(new HideIndexListener(this, f));
	}

	private ActionMenuItem addEditIndexItem(Menu contextMenu) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText("&Edit Index");
		menuItem.applyBlankImage();

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_INDEX_EDIT);
		
		menuItem.addSelectionListener(new ContextListener(this));

		return menuItem;
	}

	private ActionMenuItem addGenericItem(Menu contextMenu, String label) {
		ActionMenuItem button = new ActionMenuItem(contextMenu, SWT.PUSH);
		button.setText(label);
		button.applyBlankImage();

		button.addSelectionListener(new LabeledItemListener(this));

		return button;
	}

	private void addCopyIndexItem(Menu contextMenu, OptionFlags f) {
		if (!AppInfo.isFeatureAvailable(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
			return;
		}
		
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.NONE);
		menuItem.applyBlankImage();
		menuItem.setText("Copy " + (f.option19 ? "&Indexes" : "&Index"));

		ShortcutBinder.setMenuAccelerator(menuItem, ShortcutAction2.MAIN_MENU_INDEX_COPY);
		
		menuItem.addSelectionListener(new TextToggleListener(this));
	}

	private void addOpenDirectConnectionItem(Menu contextMenu) {
		ActionMenuItem menuItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		menuItem.setText("Open Direct Connection");
		menuItem.applyBlankImage();

		menuItem.addSelectionListener(new OpenDirectConnectionListener(this));
	}
	
	private void addAddFunctionItem(Menu contextMenu) {
		ActionMenuItem button = new ActionMenuItem(contextMenu, SWT.PUSH);
		button.setText("&Add Stored Function");
		button.applyBlankImage();

		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshNode()));
	}
	
	private void addRemoveFunctionItem(Menu contextMenu, OptionFlags f) {
		final ActionMenuItem removeFunctionButton = new ActionMenuItem(contextMenu, SWT.PUSH);
		removeFunctionButton.setText("&Remove " + TextUtils2.selectForm("Function", !f.option19) + "...");
		removeFunctionButton.applyBlankImage();

		removeFunctionButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeFunctions()));
	}
	
	private void addRenameFunctionItem(Menu contextMenu) {
		ActionMenuItem renameFunctionButton = new ActionMenuItem(contextMenu, SWT.PUSH);
		renameFunctionButton.setText("Re&name Function");
		renameFunctionButton.applyBlankImage();

		renameFunctionButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> renameFunction()));
	}
	
	private ActionMenuItem addEditFunctionItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem editFunctionButton = new ActionMenuItem(contextMenu, SWT.PUSH);
		editFunctionButton.setText("&Edit " + TextUtils2.selectForm("Function", !f.option19));
		editFunctionButton.applyBlankImage();

		editFunctionButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showSelectedNames()));
		
		return editFunctionButton;
	}
	
	private void addAddUserItem(Menu contextMenu) {
		ActionMenuItem addUserItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addUserItem.setText("&Add User...");
		addUserItem.applyBlankImage();
		addUserItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editItem()));
	}

	
	private void addDropUserItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem button = new ActionMenuItem(contextMenu, SWT.PUSH);
		button.setText("&Drop " + TextUtils2.selectForm("User", !f.option19) + "...");

		button.applyBlankImage();
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dropUsers()));
	}

	
	private void addEditUserItem(Menu contextMenu) {
		ActionMenuItem editItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		editItem.setText("&Edit User...");
		editItem.applyBlankImage();

		editItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editUser()));
	}

	
	private ActionMenuItem addShowUsersItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem showUsersItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		showUsersItem.applyBlankImage();
		showUsersItem.setText("Show &" + TextUtils2.selectForm("User", !f.option19));

		showUsersItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showSelectedItems()));

		return showUsersItem;
	}

	
	private void addAddRoleItem(Menu contextMenu) {
		ActionMenuItem addItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		addItem.setText("&Add Role...");
		addItem.applyBlankImage();
		addItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addUser()));
	}

	
	private void addRemoveRoleItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem removeItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		removeItem.setText("&Remove " + TextUtils2.selectForm("Role", !f.option19) + "...");
		removeItem.applyBlankImage();
		removeItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> removeRoles()));
	}

	
	private void addEditRoleItem(Menu contextMenu) {
		ActionMenuItem editItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		editItem.setText("&Edit/View Role...");
		editItem.applyBlankImage();

		editItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> editRole()));
	}

	private ActionMenuItem addShowRolesItem(Menu contextMenu, OptionFlags f) {
		ActionMenuItem showItem = new ActionMenuItem(contextMenu, SWT.PUSH);
		showItem.applyBlankImage();
		showItem.setText("Show &" + TextUtils2.selectForm("Role", !f.option19));

		showItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showSelectedItems()));

		return showItem;
	}
	
	private void addSqlMigrationMenu(Menu parentMenu, OptionFlags f, boolean needsPrecedingSeparator, boolean needsFollowingSeparator) {

		// The whole cascade is hidden unless at least one direction applies. Each sub-item is then
		// enabled on its own flag, option9 for SQL to MongoDB and option10 for MongoDB to SQL.
		boolean displayMenu = f.option9 || f.option10;
		if (!displayMenu) {
			return;
		}
		
		if (!AppInfo.isFeatureAvailable(AppFeature.SQL_MIGRATION)) {
			return;
		}

		// The separators are added only after both early returns, so a hidden menu leaves no
		// separator behind.
		if (needsPrecedingSeparator) {
			new MenuItem(parentMenu, SWT.SEPARATOR);
		}


		ActionMenuItem sqlMigrationMenu = new ActionMenuItem(parentMenu, SWT.CASCADE);
		sqlMigrationMenu.applyBlankImage();
		sqlMigrationMenu.setText("&SQL Migration");

		// In edition "B", the feature may be listed as available but not owned. In that case the
		// menu stays visible but disabled, with a tooltip naming the edition that enables it. The
		// submenu is still built below.
		if (edition.equals("B")) { if (!AppInfo.hasFeature(AppFeature.SQL_MIGRATION)) {
			sqlMigrationMenu.setEnabled(false);
			String minimumEdition = AppFeature.SQL_MIGRATION.minimumEnablingEdition().displayString();
			sqlMigrationMenu.setToolTipText("This tool is available from Studio 3T " + minimumEdition);
		}}

		Menu submenu = new Menu(parentMenu);
		sqlMigrationMenu.setMenu(submenu);

		ActionMenuItem migrateSqlToMongo = new ActionMenuItem(submenu, SWT.NONE);
		migrateSqlToMongo.applyBlankImage();
		migrateSqlToMongo.setText("SQL \u2192 MongoDB Migration");
		migrateSqlToMongo.addSelectionListener(new MigrationListener(this));
		migrateSqlToMongo.setEnabled(f.option9);

		ActionMenuItem migrateMongoToSql = new ActionMenuItem(submenu, SWT.NONE);
		migrateMongoToSql.applyBlankImage();
		migrateMongoToSql.setText("MongoDB \u2192 SQL Migration");
		migrateMongoToSql.addSelectionListener(new ActionHandler(this));
		migrateMongoToSql.setEnabled(f.option10);
		
		if (needsFollowingSeparator) {
			new MenuItem(parentMenu, SWT.SEPARATOR);
		}

	}


	private void addAliasNoteStarredMenu(Menu cm, OptionFlags f, boolean needsSep, boolean needsSepAfter) {

		// The alias, note and starred items work on a single node. With zero or several nodes
		// selected, getSoleSelected is expected to return something that is not a TreeNode, so
		// nothing is added, not even the separators.
		Object obj = getSoleSelected();
		if (obj instanceof TreeNode) {
			TreeNode node = ((TreeNode) obj);

			Connection3 connection = node.getConnection();
			if (connection != null) {
				// Internal connections get no starred or alias/note items. The separators are
				// added only inside this branch, so skipped cases leave no stray separators.
				if (!connection.isInternal()) {
					if (needsSep) {
						new MenuItem(cm, SWT.SEPARATOR);
					}

					if (FeatureFlags.STARRED_ITEMS.isEnabled()) {
						ActionMenuItem starredItem = new ActionMenuItem(cm, SWT.PUSH);
						// A null starred value counts as not starred.
						String addStr = (node.getStarred() != null && node.getStarred().booleanValue()) ? "Remove from Starred" : "Add to Starred";
						starredItem.setText(addStr);
						starredItem.applyBlankImage();
						
						starredItem.addSelectionListener(new ToggleSelectionListener(this, node));
					}

					ActionMenuItem aliasNoteMenu = new ActionMenuItem(cm, SWT.CASCADE);
					aliasNoteMenu.applyBlankImage();
					aliasNoteMenu.setText("Aliases / Notes");

					Menu submenu = new Menu(cm);
					aliasNoteMenu.setMenu(submenu);

					// Aliases and notes are offered only for nodes below the connection level.
					// This needs both the runtime flag and the licensed feature.
					if (FeatureFlags.ITEM_ALIASES.isEnabled() && !(obj instanceof ConnectionNode)) {
						if (AppInfo.isFeatureAvailable(AppFeature.ITEM_ALIAS)) {
							ActionMenuItem addAliasItem = new ActionMenuItem(submenu, SWT.PUSH);
							addAliasItem.setText(node.getAlias() == null ? "Add Alias" : "Edit Alias");
							addAliasItem.applyBlankImage();

							addAliasItem.addSelectionListener(new EnabledSelectionListener(this, node));

							// Remove and copy are offered only when an alias already exists. This
							// matches the Add/Edit wording above.
							if (node.getAlias() != null) {
								ActionMenuItem removeAliasItem = new ActionMenuItem(submenu, SWT.PUSH);
								removeAliasItem.setText("Remove Alias");
								removeAliasItem.applyBlankImage();

								removeAliasItem.addSelectionListener(new WorkspaceCloseListener(this));
								addRunnableItem(submenu, "Copy Alias", this::copyAlias);
							}
						}
					}
					if (FeatureFlags.ITEM_ANNOTATIONS.isEnabled() && !(obj instanceof ConnectionNode)) {
						if (AppInfo.isFeatureAvailable(AppFeature.ITEM_ANNOTATIONS)) {
							ActionMenuItem addAnnotationItem = new ActionMenuItem(submenu, SWT.PUSH);
							addAnnotationItem.setText(node.getNote() == null ? "Add Note" : "Edit Note");
							addAnnotationItem.applyBlankImage();

							addAnnotationItem.addSelectionListener(new WorkspaceEnableListener(this, node));

							if (node.getNote() != null) {
								ActionMenuItem removeAnnotationItem = new ActionMenuItem(submenu, SWT.PUSH);
								removeAnnotationItem.setText("Remove Note");
								removeAnnotationItem.applyBlankImage();
								removeAnnotationItem.addSelectionListener(new ClearListener(this));
								addRunnableItem(submenu, "Copy Note", this::copyAnnotations);
							}
						}
					}
					if(FeatureFlags.ITEM_LABELS.isEnabled()){
						ActionMenuItem addLabelsItem = new ActionMenuItem(submenu, SWT.PUSH);
						addLabelsItem.setText("Add Labels");
						addLabelsItem.applyBlankImage();
						addLabelsItem.addSelectionListener(new CollapseListener(this));
					}

					// dispose if nothing is in the sub-menu
					if (submenu.getItemCount() == 0) {
						aliasNoteMenu.dispose();
					}
					
					if (needsSepAfter) {
						new MenuItem(cm, SWT.SEPARATOR);
					}
				}
			}
		} 
	}

	@Override
	protected void populateMenu(Menu contextMenu) {
		// The menu object is reused on each popup, so the items from the previous build are
		// disposed first. Without this, menus would pile up each time the tree is right-clicked.
		MenuItem[] items = contextMenu.getItems();
		for (MenuItem item : items) 
			item.dispose();

		Object[] selection = getSelectedData();
		if (selection == null || selection.length == 0) {
			addConnectMenuItem(contextMenu);
		} else {
			final TreeNode firstNode = (TreeNode) selection[0];

			if (firstNode instanceof CollectionNode) {
				addFunctionMenuItems(contextMenu);
			} else if (firstNode instanceof CollectionNode3) {
				addTableMenuItems(contextMenu);
			} else if (firstNode instanceof DatabaseNode) {
				addCollectionMenuItems(contextMenu);
			} else if (firstNode instanceof ConnectionNode) {
				addDatabaseMenu(contextMenu);
			} else if (firstNode instanceof CollectionNode2) {
				addDatabaseMenuItems(contextMenu);
			} else if (firstNode instanceof IndexGroupNode) {
				addIndexMenu(contextMenu);
			} else if (firstNode instanceof IndexNode) {
				addObjectMenu(contextMenu);
			} else if (firstNode instanceof HostNode) {
				addDefaultMenu(contextMenu);
			} else if (firstNode instanceof ExportFolderNode) {
				addCollectionsExportMenu(contextMenu);
			} else if (firstNode instanceof CollectionsFolderNode) {
				addCollectionsMenu(contextMenu);
			} else if (firstNode instanceof ViewsFolderNode) {
				addViewsMenu(contextMenu);
			} else if (firstNode instanceof BucketsFolderNode) {
				addBucketsMenu(contextMenu);
			} else if (firstNode instanceof BucketNode) {
				addBucketMenuItems(contextMenu);
			} else if (firstNode instanceof StoredFunctionsFolderNode) {
				addStoredFunctionsMenu(contextMenu);
			} else if (firstNode instanceof ItemNode) {
				addItemMenu(contextMenu);
			} else if (firstNode instanceof IndexesFolderNode) {
				addIndexesMenu(contextMenu);
			} else if (firstNode instanceof ObjectNode) {
				addObjectNodeMenu(contextMenu);
			} else if (firstNode instanceof RolesFolderNode) {
				addRolesMenu(contextMenu);
			} else if (firstNode instanceof UsersFolderNode) {
				addUsersMenu(contextMenu);
			} else if (firstNode instanceof CollectionHistoryNode) {
				CollectionHistoryNode chn = (CollectionHistoryNode) firstNode;

				ActionMenuItem openHistoryMenuItem = new ActionMenuItem(contextMenu, SWT.NONE);
				openHistoryMenuItem.setText("Open Collection History");
				openHistoryMenuItem.applyBlankImage();

				openHistoryMenuItem.addSelectionListener(new SelectedItemListener(this, chn));
			}
		}

		// -- refresh and disconnect
		List openConnections = getConnections();
		// This uses the same filter as disconnectItems, so the enabled state and label of the
		// disconnect items match what a click would actually disconnect. HostNode entries are
		// skipped, and the set merges nodes that share one connection. If selection is null,
		// Arrays.stream throws here, because the null check above only chooses the connect menu.
		Set netSelectedConns = Arrays.stream(selection).filter(TreeNode.class::isInstance).map(TreeNode.class::cast)
				.filter(node -> !(node instanceof HostNode)).map(TreeNode::getConnection).collect(Collectors.toSet());

		// Refresh All
		ActionMenuItem refreshAllItem = new ActionMenuItem(contextMenu, SWT.NONE);
		refreshAllItem.setText("&Refresh All");
		refreshAllItem.applyBlankImage();

		refreshAllItem.setEnabled(!openConnections.isEmpty());
		ShortcutBinder.setMenuAccelerator(refreshAllItem, ShortcutAction2.CONNECTION_TREE_REFRESH_ALL);

		refreshAllItem.addSelectionListener(new SwitchViewListener(this));

		final ConnectionColoring cc = ConnectionColoring.getInstance();
		cc.applyColor(contextMenu, netSelectedConns, selection);
		
		new MenuItem(contextMenu, SWT.SEPARATOR);

		// Disconnect
		ActionMenuItem disconnectItem = new ActionMenuItem(contextMenu, SWT.NONE);
		// The count is of distinct connections, not nodes. Three nodes under one connection give
		// "Disconnect"; nodes under two connections give "Disconnect Selected".
		disconnectItem.setText((netSelectedConns.size() == 1) ? "Disconnect" : "Disconnect Selected");
		disconnectItem.applyBlankImage();


		disconnectItem.setEnabled(!netSelectedConns.isEmpty());
		ShortcutBinder.setMenuAccelerator(disconnectItem, ShortcutAction2.CONNECTION_TREE_DISCONNECT);
		
		disconnectItem.addSelectionListener(new OwnerSelectionListener5(this));

		// Disconnect Others
		ActionMenuItem disconnectOthersItem = new ActionMenuItem(contextMenu, SWT.NONE);
		disconnectOthersItem.setText("Disconnect Others");
		disconnectOthersItem.applyBlankImage();

		// This is enabled only when at least one selected connection exists and at least one open
		// connection lies outside it. For example, 2 selected of 3 open gives enabled, and 3 of 3
		// gives disabled.
		disconnectOthersItem.setEnabled(netSelectedConns.size() > 0 && netSelectedConns.size() < openConnections.size());
		// The listener is given the lists captured while the menu was built. The connections it
		// acts on are the ones open at that moment, not the ones open at click time.
		disconnectOthersItem.addSelectionListener(new DisconnectOthersListener(this, openConnections, netSelectedConns));

		ActionMenuItem disconnectAllItem = new ActionMenuItem(contextMenu, SWT.NONE);
		disconnectAllItem.setText("Disconnect All");
		disconnectAllItem.applyBlankImage();

		disconnectAllItem.setEnabled(!openConnections.isEmpty());
		disconnectAllItem.addSelectionListener(new DisconnectAllListener(this, openConnections));
	}

	/**
	 * The first step disconnects the connections of the selected nodes. Listeners are then told
	 * about the remaining open connections.
	 */
	final void refreshSelection() {
		disconnectItems(getSelectedData());
		notifyListeners();
	}

	/**
	 * Both selectedNodes and checkedNodes are treated as listener sets. Each listener receives a
	 * freshly fetched connection list, fetched once per listener.
	 */
	private void notifyListeners() {
		for (ConnectionEventListener selectedNode : (Set<ConnectionEventListener>) selectedNodes)
			selectedNode.onOpenConnectionsChanged(getConnections());
		for( ConnectionEventListener checkedNode : (Set<ConnectionEventListener>) checkedNodes)
			checkedNode.onOpenConnectionsChanged(getConnections());
	}

	public void refresh() {
		notifyListeners();
	}

	/**
	 * Every listener is asked first, and the ones that return -1 are collected. Tabs are disposed
	 * only after both loops finish, so neither set is changed while it is being walked. Only
	 * AggregationComposite and CurrentOpsTab listeners have tabs disposed; other listeners that
	 * return -1 are left alone.
	 */
	public void disposeViewsFor(Connection3 c, String dbName) {
		List<ConnectionEventListener> disposeThese = new ArrayList<ConnectionEventListener>();

		for (ConnectionEventListener selectedNode : (Set<ConnectionEventListener>) selectedNodes) {
			final int result = selectedNode.onDatabaseRemoved(c, dbName);
			if (result == -1) {
				disposeThese.add(selectedNode);
			}
		}
		for (ConnectionEventListener checkedNode : (Set<ConnectionEventListener>) checkedNodes) {
			final int result = checkedNode.onDatabaseRemoved(c, dbName);
			if (result == -1) {
				disposeThese.add(checkedNode);
			}
		}

		for (ConnectionEventListener consumer : disposeThese) {
			if( consumer instanceof AggregationComposite ) {
				AggregationComposite ac = (AggregationComposite)consumer;
				ac.getTabItem().dispose();
			}
			else if( consumer instanceof CurrentOpsTab ) {
				CurrentOpsTab cot = (CurrentOpsTab)consumer;
				cot.getTabItem().dispose();
			}
		}
	}

	public void notifyConnectionEvent(Connection3 c, DatabaseNode parent, IndexOptions2 idx, String collNa) {
		connectionListeners.forEach((Consumer<ConnectionEventListener>) x -> x.onIndexCreated(c, parent, idx, collNa));
	}

	public void notifyObjectChanged(TreeNode tn) {
		if (tn instanceof DatabaseNode) {
			DatabaseNode dbn = (DatabaseNode) tn;
			// For a database-level change, the collection name passed is null.
			objectListeners.forEach((Consumer<ConnectionEventListener>) x -> x.oncollectionChanged(dbn.getConnection(), dbn.getName(), null));
		} else if (tn instanceof IndexOptions2) {
			IndexOptions2 io = (IndexOptions2) tn;
			objectListeners.forEach((Consumer<ConnectionEventListener>) x -> x.oncollectionChanged(io.getConnection(), io.getDatabaseName(), io.getName()));
		}
	}

	private void disconnectItem(Object node) {
		disconnectItems(new Object[] { node });
	}

	/**
	 * HostNode entries are skipped, and duplicate connections collapse into one, so each
	 * connection is disconnected at most once.
	 */
	private void disconnectItems(Object[] nodes) {
		Set<Connection3> seln = Arrays.stream(nodes).filter(TreeNode.class::isInstance).map(TreeNode.class::cast)
				.filter(node -> !(node instanceof HostNode)).map(TreeNode::getConnection).collect(Collectors.toSet());

		seln.forEach(appWindow.getConnectionManager()::disconnect);
	}

	/**
	 * Connections found in the selected set are kept and every other one is disconnected.
	 * Listeners are notified once, after the whole loop.
	 */
	private void disconnectOthers(List allConnections, Set selectedConnections) {
		Iterator iterator = allConnections.iterator();
		while (iterator.hasNext()) {
			Connection3 test = (Connection3) iterator.next();
			if (!selectedConnections.contains(test)) {
				appWindow.getConnectionManager().disconnect(test);
			}
		}
		notifyListeners();
	}

	public void openSelectedItem() {
		final Object treeNode = getFirstSelected();
		// Non-TreeNode selections, and an empty selection (null), do nothing.
		if (treeNode instanceof TreeNode) {
			appWindow.getConnectionManager().openItem(((TreeNode) treeNode).getConnection(), treeNode);
		}
	}

	public void reloadSelectedItem() {
		final Object treeNode = getFirstSelected();
		// An empty selection passes a null connection and a null node on to reloadItem. A selected
		// item that is not a TreeNode would throw ClassCastException here.
		Connection3 connection = (treeNode != null) ? ((TreeNode)treeNode).getConnection() : null;
	
		appWindow.getConnectionManager().reloadItem(connection, treeNode);
	}

}
