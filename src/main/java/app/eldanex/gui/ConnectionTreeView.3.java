package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import app.utils.TextUtil;
import t3.utils.analytics.UsageLogger;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import t3.utils.connman.version.ServerVersion2;
import app.utils.gui.ActionMenuItem;
import t3.utils.prefs.AppPreferences;
import app.utils.settings.AppTab;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.state.StatefulObject;
import t3.utils.treeview.BaseNode;
import t3.utils.treeview.BucketNode;
import t3.utils.treeview.CollectionNode;
import t3.utils.tree.ConnectedNode;
import t3.utils.treeview.ConnectionNode;
import t3.utils.treeview.DatabaseNode;
import t3.utils.tree.PlaceholderNode;
import t3.utils.tree.SystemCollectionNode;
import t3.utils.tree.ViewNode;

public final class ConnectionTreeView
        extends BaseNode
        implements StatefulObject {

    private ExplorerSelection clipboard = new ExplorerSelection();

    /**
     * Builds the database context-menu flags from the current selection. Every flag stays false
     * for an empty or null selection, for a selection holding a placeholder node, or for one with
     * no database node in it.
     */
    public OptionFlags getDatabaseMenuState() {
        OptionFlags state = new OptionFlags();
        List<DatabaseNode> databases = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            Connection3 connection = null;
            // The connection comes from the last connected node in the selection. The code reads
            // it only after finding at least one database.
            for (Object node : selection) {
                if (node instanceof ConnectedNode) {
                    connection = ((ConnectedNode) node).getConnection();
                }
            }
            // Most single-target actions require every selected node to share one connection, so
            // that the action has one server to run against.
            boolean sameConnection = haveSameConnection(selection);
            boolean allDatabases = true;
            for (Object node : selection) {
                if (node instanceof DatabaseNode) {
                    DatabaseNode database = (DatabaseNode) node;
                    databases.add(database);
                    if (database.isReadOnly()) {
                        state.readOnly = true;
                    }
                } else {
                    // A placeholder anywhere in the selection cancels the whole menu, even if real
                    // databases were also selected.
                    if (node instanceof PlaceholderNode) {
                        return state;
                    }
                    // Any non-database node turns off the actions that need a pure database
                    // selection. Copying the name and copying databases also depend on this flag.
                    allDatabases = false;
                }
            }
            // Nothing to act on, so the menu keeps its all-false state.
            if (databases.isEmpty()) {
                return state;
            }
            // This value is worked out but not read again in this method.
            boolean clustered = connection.isSharded() || connection.isReplicaSet();
            state.showIntelliShell = sameConnection && allDatabases && databases.size() == 1;
            state.showSqlEditor = sameConnection && allDatabases && databases.size() == 1;
            state.showSearchValues = sameConnection && allDatabases && databases.size() == 1;
            state.showDrop = sameConnection && allDatabases && databases.size() == 1;
            // Copying databases and copying names ignore the shared-connection rule, so databases
            // from several connections can be copied at once.
            state.showCopyDatabases = allDatabases;
            state.showCopyName = allDatabases;
            // Collections can be pasted into one database only when the clipboard has content,
            // holds no indexes, and was not filled by a database copy.
            state.showPaste = sameConnection && allDatabases && databases.size() == 1
                    && !clipboard.isEmpty() && clipboard.indexes.isEmpty() && !clipboard.databaseCopy;
            state.showExport = canExport();
            state.showImport = sameConnection && allDatabases && databases.size() == 1;
            state.showCopy = sameConnection && allDatabases;
            state.showAddCollection = sameConnection && allDatabases && databases.size() == 1;
            // Views are offered only where collections can be added and the server is at least
            // version 3.3.
            state.showAddView = state.showAddCollection
                    && connection.isVersionAtLeast(ServerVersion2.of(3, 3));
            // Managing users and managing roles always share one visibility flag.
            state.showManageRoles = state.showManageUsers = sameConnection && allDatabases && databases.size() == 1;
            state.showStoredFunctions = sameConnection && allDatabases && databases.size() == 1;
            state.showCopyCollectionNames = sameConnection && allDatabases && databases.size() == 1;
            state.showQueryProfiler = sameConnection && allDatabases && databases.size() == 1;
            state.showStatistics = sameConnection && allDatabases && databases.size() == 1;
            state.showCurrentOperations = sameConnection && allDatabases && databases.size() == 1;
            state.showRefresh = sameConnection && allDatabases && databases.size() == 1;
            state.showHideFromIntelliShell = sameConnection && allDatabases && databases.size() == 1;
            state.showDatabaseProperties = sameConnection && allDatabases && databases.size() == 1;
            // Menu items use this flag to choose singular or plural wording.
            state.hasMultipleSelected = databases.size() > 1;
            // Alias and note editing needs exactly one database, but the databases may come from
            // any connection.
            state.showAliasAndNote = allDatabases && databases.size() == 1;
            return state;
        }
        return state;
    }

    /**
     * Fills the database menu in a fixed order. Separators go in only after groups that actually
     * added items, so an empty group leaves no stray divider.
     */
    private void addDatabaseMenuItems(Menu menu) {
        OptionFlags state = getDatabaseMenuState();
        if (state.showIntelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (state.showSqlEditor) {
            addOpenSqlItem(menu);
        }
        if (state.showSearchValues) {
            addSearchValuesItem(menu);
        }
        if (state.showIntelliShell || state.showSqlEditor || state.showSearchValues) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCopyDatabases) {
            addCopyDatabasesItem(menu, state);
        }
        if (state.showDrop) {
            addDropDatabaseItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
        }
        if (state.showPaste) {
            addPasteCollectionsItem(menu);
        }
        if (state.showExport) {
            addExportItem(menu, "&Export Collections...");
        }
        if (state.showImport) {
            // Import is still listed for read-only databases, but in the disabled state.
            addImportItem(menu, "&Import Collections...", !state.readOnly);
        }
        // The migration submenu is added for every database selection, whatever the flags say.
        addSqlMigrationMenu(menu, state, true, false);
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, true, false);
        }
        if (state.showCopy) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addCopyAllCollectionsItem(menu, state);
        }
        if (state.showAddCollection) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addAddCollectionItem(menu, "Add &Collection...", !state.readOnly);
            if (state.showAddView) {
                addAddViewItem(menu, "Add &View...", !state.readOnly);
            }
            addAddBucketItem(menu, !state.readOnly);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showManageUsers) {
            addManageUsersItem(menu);
        }
        if (state.showManageRoles) {
            addManageRolesItem(menu, "Ma&nage Roles", !state.readOnly);
        }
        if (state.showStoredFunctions) {
            addStoredFunctionsItem(menu, !state.readOnly);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCopyCollectionNames) {
            addCopyCollectionNamesItem(menu, !state.readOnly);
        }
        if (state.showQueryProfiler) {
            addQueryProfilerItem(menu, () -> UsageLogger.INSTANCE.logQueryProfilerFromConnectionTreeDatabase());
        }
        if (state.showStatistics) {
            addDbStatisticsItem(menu, !state.readOnly);
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, !state.readOnly);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showHideFromIntelliShell) {
            addHideFromIntelliShellItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showDatabaseProperties) {
            addDatabasePropertiesItem(menu);
        }
    }

    /**
     * Builds the index-folder menu flags. These need only one selected node on any connection.
     */
    public OptionFlags getIndexesMenuState() {
        OptionFlags state = new OptionFlags();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            Connection3 connection = null;
            for (Object node : selection) {
                if (node instanceof ConnectedNode) {
                    connection = ((ConnectedNode) node).getConnection();
                }
            }
            // A selection with no connected node gets no index actions.
            if (connection == null) {
                return state;
            }
            state.showAddIndex = selection.length == 1;
            // Pasting here requires indexes on the clipboard.
            state.showPaste = !state.hasMultipleSelected && clipboard.hasIndexes();
            state.showManageIndexes = selection.length == 1;
            return state;
        }
        return state;
    }

    /**
     * Builds the collection menu flags. As with databases, a placeholder, a null or empty
     * selection, or a selection without collections yields all-false flags.
     */
    public OptionFlags getCollectionMenuState() {
        OptionFlags state = new OptionFlags();
        List<CollectionNode> collections = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            Connection3 connection = null;
            for (Object node : selection) {
                if (node instanceof ConnectedNode) {
                    connection = ((ConnectedNode) node).getConnection();
                }
            }
            boolean sameConnection = haveSameConnection(selection);
            // A shared parent implies a shared connection. Drop uses it so one command removes
            // collections from a single database only.
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allCollections = true;
            for (Object node : selection) {
                // This test comes before the CollectionNode test, so a system collection is never
                // added to the list, even if it also is a CollectionNode. Mixing system and
                // regular collections disables the pure-collection actions.
                if (node instanceof SystemCollectionNode) {
                    allCollections = false;
                } else if (node instanceof CollectionNode) {
                    collections.add((CollectionNode) node);
                } else {
                    if (node instanceof PlaceholderNode) {
                        return state;
                    }
                    allCollections = false;
                }
            }
            if (collections.isEmpty()) {
                return state;
            }
            if (connection == null) {
                return state;
            }
            state.showIntelliShell = sameConnection && allCollections && collections.size() == 1;
            state.showOpenTab = sameConnection && allCollections && collections.size() == 1;
            // Each editor and search entry follows the open-tab rule: one collection on one
            // connection.
            state.showSqlEditor = state.showOpenTab;
            state.showAggregationEditor = state.showOpenTab;
            state.showMapReduce = state.showOpenTab;
            state.showSearchValues = state.showOpenTab;
            state.showRename = sameConnection && allCollections && collections.size() == 1;
            state.showDuplicate = sameConnection && allCollections && collections.size() == 1;
            // The list is known to be non-empty here, so get(0) is safe. GridFS view also needs
            // that collection to be a GridFS collection.
            state.showGridFsView = state.showOpenTab && collections.get(0).isGridFsCollection();
            state.showDrop = sameParent && allCollections;
            state.showCopyName = allCollections;
            state.showExport = canExport();
            state.showImport = sameConnection && allCollections && collections.size() == 1;
            state.showCopy = state.showClear = sameConnection && allCollections;
            state.showAddIndex = sameConnection && allCollections && collections.size() == 1;
            // The validator entry also depends on the collection reporting validator support.
            state.showValidator = sameConnection && allCollections && collections.size() == 1
                    && collections.get(0).supportsValidator();
            // Creating a view from a collection needs server version 3.3 or later.
            state.showAddView = sameConnection && allCollections && collections.size() == 1
                    && connection.isVersionAtLeast(ServerVersion2.of(3, 3));
            state.showStatistics = sameConnection && allCollections && collections.size() == 1;
            state.showQueryProfiler = sameConnection && allCollections && collections.size() == 1;
            state.showCurrentOperations = sameConnection && allCollections && collections.size() == 1;
            state.showRefresh = sameConnection && allCollections && collections.size() == 1;
            state.showHideFromIntelliShell = sameConnection && allCollections;
            state.showAnalyzeSchema = sameConnection && allCollections && collections.size() == 1;
            state.showResetSchema = sameConnection && allCollections && collections.size() == 1;
            state.showManageIndexes = sameConnection && allCollections && collections.size() == 1;
            state.showStatistics = sameConnection && allCollections && collections.size() == 1;
            state.showRefresh = sameConnection && allCollections && collections.size() == 1;
            state.hasMultipleSelected = collections.size() > 1;
            state.showDataMasking = allCollections && sameConnection;
            state.showAliasAndNote = allCollections && collections.size() == 1;
            // A collection target accepts only collections or indexes. Any database, view, role or
            // bucket on the clipboard blocks the paste.
            boolean canPaste = !clipboard.hasDatabases() && !clipboard.hasViews() && !clipboard.hasRoles()
                    && !clipboard.hasBuckets() && (clipboard.hasCollections() || clipboard.hasIndexes());
            // Pasting needs exactly one target collection.
            state.showPaste = !state.hasMultipleSelected && allCollections && canPaste;
            return state;
        }
        return state;
    }

    /**
     * Fills the collection menu. The item for the preferred default tab gets Enter as its
     * accelerator. Opening a collection tab stays the default item whatever the preference is.
     */
    private void addCollectionMenuItems(Menu menu) {
        OptionFlags state = getCollectionMenuState();
        // The separator goes in only if the GridFS item was really created.
        if (state.showGridFsView && addOpenGridFsViewItem(menu) != null) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showOpenTab) {
            ActionMenuItem item = addOpenCollectionTabItem(menu);
            if (item != null) {
                // Enter is bound here only when the collection view is the preferred tab.
                // Otherwise one of the editor items below takes it.
                if (AppPreferences.getInstance().getDefaultOpenTab() == AppTab.COLLECTION_VIEW) {
                    item.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(item);
            }
            addOpenCollectionTreeViewItem(menu);
        }
        if (state.showIntelliShell) {
            MenuItem item = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showSqlEditor) {
            MenuItem item = addOpenSqlItem(menu);
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showAggregationEditor) {
            ActionMenuItem item = addOpenAggregationEditorItem(menu);
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.AGGREGATION_BUILDER) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showMapReduce) {
            addOpenMapReduceItem(menu);
        }
        if (state.showSearchValues) {
            addSearchValuesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        // a separator follows only if one of the data items below was added
        boolean addedDataItem = false;
        if (state.showExport) {
            addedDataItem = true;
            addExportItem(menu, "&Export " + TextUtil.singularOrPlural("Collection", !state.hasMultipleSelected) + "...");
        }
        if (state.showImport) {
            addedDataItem = true;
            addImportItem(menu, "&Import Data...", true);
        }
        if (state.showDrop) {
            addedDataItem = true;
            addDropCollectionItem(menu, state.hasMultipleSelected);
        }
        if (state.showCopyName) {
            addedDataItem = true;
            addCopyNameItem(menu, state);
        }
        if (state.showPaste) {
            addedDataItem = true;
            addPasteCollectionsItem(menu);
        }
        if (addedDataItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        addSqlMigrationMenu(menu, state, false, true);
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, false, true);
        }
        if (state.showRename) {
            addRenameCollectionItem(menu);
        }
        if (state.showDuplicate) {
            // Duplicate is built inline, with a blank image to keep it aligned with the other icon
            // items.
            ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("D&uplicate Collection");
            item.applyBlankImage();
            item.addSelectionListener(new DuplicateCollectionListener(this));
        }
        if (state.showClear) {
            addClearCollectionItem(menu, state);
        }
        if (state.showCopy) {
            addCollectionCopyItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAddIndex) {
            addAddIndexItem(menu, "Add Inde&x...");
        }
        if (state.showValidator) {
            ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Add / Edit &Validator...");
            item.applyBlankImage();
            item.addSelectionListener(new EditValidatorListener(this));
        }
        if (state.showAddView) {
            addAddViewItem(menu, "Add Vie&w Here...", true);
        }
        // This separator always runs. It relies on addSeparatorIfNeeded to avoid doubled dividers.
        MenuUtil.addSeparatorIfNeeded(menu);
        if (state.showDataMasking) {
            addMaskItem(menu, state, "Collection");
        }
        if (state.showAnalyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (state.showResetSchema) {
            addReschemaItem(menu);
        }
        if (state.showHideFromIntelliShell) {
            addHideFromIntelliShellItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showQueryProfiler) {
            addQueryProfilerItem(menu, () -> UsageLogger.INSTANCE.logQueryProfilerFromConnectionTreeCollection());
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (state.showStatistics) {
            addCollectionStatisticsItem(menu);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showManageIndexes) {
            addManageIndexesItem(menu);
        }
    }

    /**
     * Builds the view menu flags. No placeholder check is made here: any non-view node only clears
     * allViews.
     */
    public OptionFlags getViewMenuState() {
        OptionFlags state = new OptionFlags();
        List<ViewNode> views = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            boolean sameConnection = haveSameConnection(selection);
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allViews = true;
            for (Object node : selection) {
                if (node instanceof ViewNode) {
                    views.add((ViewNode) node);
                } else {
                    allViews = false;
                }
            }
            if (views.isEmpty()) {
                return state;
            }
            // Most view actions need one view on one connection.
            boolean single = sameConnection && allViews && views.size() == 1;
            state.showIntelliShell = single;
            state.showOpenTab = single;
            // Editing is offered only when the view has a stored pipeline.
            state.showEditView = single && views.get(0).getView().pipeline != null;
            state.showAggregationEditor = state.showOpenTab;
            state.showSqlEditor = state.showOpenTab;
            state.showRename = single;
            state.showCopyName = allViews;
            // Drop needs every selected view to share one parent.
            state.showDrop = sameParent && allViews;
            state.showExport = canExport();
            state.showAddView = single;
            state.showCopy = state.showClear = sameConnection && allViews;
            state.showStatistics = single;
            state.showCurrentOperations = single;
            state.showRefresh = single;
            state.showAnalyzeSchema = single;
            state.showResetSchema = single;
            state.hasMultipleSelected = views.size() > 1;
            state.showDataMasking = allViews && sameConnection;
            state.showAliasAndNote = single;
            return state;
        }
        return state;
    }

    /**
     * Fills the view menu. Open-tab handling matches the collection menu: the tab item is default,
     * and Enter follows the preferred tab.
     */
    private void addViewMenuItems(Menu menu) {
        OptionFlags state = getViewMenuState();
        if (state.showOpenTab) {
            ActionMenuItem item = addOpenViewTabItem(menu);
            if (item != null) {
                if (AppPreferences.getInstance().getDefaultOpenTab() == AppTab.COLLECTION_VIEW) {
                    item.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(item);
            }
            addOpenViewTreeViewItem(menu);
        }
        if (state.showIntelliShell) {
            MenuItem item = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showSqlEditor) {
            MenuItem item = addOpenSqlItem(menu);
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showAggregationEditor) {
            ActionMenuItem item = addOpenAggregationEditorItem(menu);
            if (item != null) {
                if (AppPreferences.getInstance().getDefaultOpenTab() == AppTab.AGGREGATION_BUILDER) {
                    item.setAccelerator(SWT.CR);
                }
                // The separator after the editor group depends on the aggregation item existing.
                MenuUtil.addSeparatorIfNeeded(menu);
            }
        }
        if (state.showExport) {
            addExportItem(menu, "&Export " + TextUtil.singularOrPlural("View", !state.hasMultipleSelected) + "...");
        }
        if (state.showDrop) {
            addDropViewItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        addSqlMigrationMenu(menu, state, false, true);
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, false, true);
        }
        if (state.showEditView) {
            addEditViewItem(menu);
        }
        if (state.showRename) {
            addRenameViewItem(menu);
        }
        if (state.showCopy) {
            addCopyViewItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAddView) {
            addAddViewItem(menu, "Add Vie&w Here...", true);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showDataMasking) {
            addMaskItem(menu, state, "View");
        }
        if (state.showAnalyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (state.showResetSchema) {
            addReschemaItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
    }

    /**
     * Builds the bucket menu flags. Most actions need one bucket on one connection.
     */
    public OptionFlags getBucketMenuState() {
        OptionFlags state = new OptionFlags();
        List<BucketNode> buckets = new ArrayList<>();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            boolean sameConnection = haveSameConnection(selection);
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allBuckets = true;
            for (Object node : selection) {
                if (node instanceof BucketNode) {
                    buckets.add((BucketNode) node);
                } else {
                    allBuckets = false;
                }
            }
            if (buckets.isEmpty()) {
                return state;
            }
            boolean single = sameConnection && allBuckets && buckets.size() == 1;
            state.showIntelliShell = single;
            state.showSqlEditor = single;
            state.showGridFsView = single;
            state.showDrop = sameParent && allBuckets;
            state.showCopyName = allBuckets;
            // Pasting into a bucket needs buckets on the clipboard.
            state.showPaste = single && clipboard.hasBuckets();
            state.showExport = canExport();
            state.showCopy = state.showClear = sameConnection && allBuckets;
            state.showRefresh = single;
            state.hasMultipleSelected = buckets.size() > 1;
            state.showAliasAndNote = single;
            return state;
        }
        return state;
    }

    /**
     * Fills the bucket menu. The GridFS view is always the default item, and it always takes
     * Enter, since buckets have no tab preference.
     */
    private void addBucketMenuItems(Menu menu) {
        OptionFlags state = getBucketMenuState();
        if (state.showGridFsView) {
            ActionMenuItem item = addOpenGridFsViewItem(menu);
            if (item != null) {
                item.setAccelerator(SWT.CR);
                menu.setDefaultItem(item);
            }
        }
        if (state.showExport) {
            addExportItem(menu, "&Export " + TextUtil.singularOrPlural("Bucket", !state.hasMultipleSelected) + "...");
        }
        if (state.showDrop) {
            addDropBucketItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAliasAndNote) {
            addAliasNoteStarredMenu(menu, state, false, true);
        }
        if (state.showCopy) {
            addCopyBucketItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showIntelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
    }

    /**
     * Builds the system collection menu flags. A placeholder, or a selection without a connection,
     * yields all-false flags.
     */
    public OptionFlags getSystemCollectionMenuState() {
        OptionFlags state = new OptionFlags();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            List<SystemCollectionNode> collections = new ArrayList<>();
            Connection3 connection = null;
            for (Object node : selection) {
                if (node instanceof ConnectedNode) {
                    connection = ((ConnectedNode) node).getConnection();
                }
            }
            boolean sameConnection = haveSameConnection(selection);
            boolean sameParent = sameConnection && allSameParent(selection);
            boolean allSystemCollections = true;
            for (Object node : selection) {
                if (node instanceof SystemCollectionNode) {
                    collections.add((SystemCollectionNode) node);
                } else {
                    if (node instanceof PlaceholderNode) {
                        return state;
                    }
                    allSystemCollections = false;
                }
            }
            if (collections.isEmpty()) {
                return state;
            }
            if (connection == null) {
                return state;
            }
            // A single system collection that cannot be dropped hides Drop for the whole
            // selection.
            boolean allDroppable = true;
            for (SystemCollectionNode collection : collections) {
                if (!collection.isDroppable()) {
                    allDroppable = false;
                    break;
                }
            }
            boolean single = sameConnection && allSystemCollections && collections.size() == 1;
            state.showIntelliShell = single;
            state.showAddIndex = single;
            state.showOpenTab = single;
            state.showSqlEditor = single;
            state.showAggregationEditor = state.showOpenTab;
            state.showMapReduce = state.showOpenTab;
            state.showSearchValues = state.showOpenTab;
            // Drop also needs a shared parent, just as for regular collections.
            state.showDrop = sameParent && allSystemCollections && allDroppable;
            state.showCopyName = allSystemCollections;
            state.showExport = canExport();
            state.showImport = single;
            // Adding a view needs server version 3.3 or later.
            state.showAddView = single && connection.isVersionAtLeast(ServerVersion2.of(3, 3));
            state.showStatistics = single;
            state.showCurrentOperations = single;
            state.showHideFromIntelliShell = sameConnection && allSystemCollections;
            state.showAnalyzeSchema = single;
            state.showManageIndexes = single;
            state.showStatistics = single;
            state.showRefresh = single;
            state.hasMultipleSelected = collections.size() > 1;
            return state;
        }
        return state;
    }

    /**
     * Adds the connect item, then a separator if one is needed.
     */
    private void addConnectMenuItem(Menu menu) {
        createConnectItem(menu, "Connect...");
        MenuUtil.addSeparatorIfNeeded(menu);
    }

    /**
     * Creates the connect menu item, bound to the [File] > [Connect...] shortcut.
     */
    private ActionMenuItem createConnectItem(Menu menu,
            String label) {
        ActionMenuItem item = new ActionMenuItem(menu, SWT.NONE);
        item.setText(label);
        item.applyBlankImage();

        // This takes the same accelerator as the main File > Connect command, so both show the
        // same shortcut.
        ShortcutBinder.setMenuAccelerator(item,
                ShortcutAction2.MAIN_MENU_FILE_CONNECT);
        item.addSelectionListener(new ViewControllerNotifierAdapter(this));
        return item;
    }

    /**
     * Fills the system collection menu in the same order as the collection menu, minus the write
     * actions that system collections lack.
     */
    private void addSystemCollectionMenuItems(Menu menu) {
        OptionFlags state = getSystemCollectionMenuState();
        if (state.showStoredFunctions) {
            ActionMenuItem item = addEditStoredFunctionsItem(menu, "Add / Edit Stored &Functions");
            // When stored functions are shown, Enter opens them and they become the default item.
            item.setAccelerator(SWT.CR);
            menu.setDefaultItem(item);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showOpenTab) {
            ActionMenuItem item = addOpenCollectionTabItem(menu);
            if (item != null) {
                if (AppPreferences.getInstance().getDefaultOpenTab() == AppTab.COLLECTION_VIEW) {
                    item.setAccelerator(SWT.CR);
                }
                menu.setDefaultItem(item);
            }
            addOpenCollectionTreeViewItem(menu);
        }
        if (state.showIntelliShell) {
            MenuItem item = addIntelliShellItem(menu, "Open Inte&lliShell");
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.INTELLISHELL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showSqlEditor) {
            MenuItem item = addOpenSqlItem(menu);
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.SQL) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showAggregationEditor) {
            ActionMenuItem item = addOpenAggregationEditorItem(menu);
            if (item != null && AppPreferences.getInstance().getDefaultOpenTab() == AppTab.AGGREGATION_BUILDER) {
                item.setAccelerator(SWT.CR);
            }
        }
        if (state.showMapReduce) {
            addOpenMapReduceItem(menu);
        }
        if (state.showSearchValues) {
            addSearchValuesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showExport) {
            addExportItem(menu, "&Export " + TextUtil.singularOrPlural("Collection", !state.hasMultipleSelected) + "...");
        }
        if (state.showImport) {
            addImportItem(menu, "&Import Data...", true);
        }
        if (state.showDrop) {
            addDropSystemCollectionsItem(menu, state);
        }
        if (state.showCopyName) {
            addCopyNameItem(menu, state);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showAddIndex) {
            addAddIndexItem(menu, "Add Inde&x...");
        }
        if (state.showAddView) {
            addAddViewItem(menu, "Add Vie&w Here...", true);
        }
        MenuUtil.addSeparatorIfNeeded(menu);
        if (state.showAnalyzeSchema) {
            addAnalyzeSchemaItem(menu);
        }
        if (state.showHideFromIntelliShell) {
            addHideFromIntelliShellItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showCurrentOperations) {
            addCurrentOperationsItem(menu, true);
        }
        if (state.showStatistics) {
            addCollectionStatisticsItem(menu);
        }
        if (state.showRefresh) {
            addRefreshItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (state.showManageIndexes) {
            addManageIndexesItem(menu);
        }
    }

    /**
     * Builds the connection menu flags. Every selected node must be a connection node; any other
     * node gives an all-false state.
     */
    public OptionFlags getConnectionMenuState() {
        OptionFlags state = new OptionFlags();
        Object[] selection = getSelectedData();
        if (selection != null && selection.length != 0) {
            int connectionCount = 0;
            for (Object node : selection) {
                if (!(node instanceof ConnectionNode)) {
                    return state;
                }
                connectionCount++;
            }
            // At least one connection is counted here, because the selection is non-empty and
            // every node passed the check.
            boolean single = connectionCount == 1;
            // connections the copied collections come from
            Set<ConnectionConfig> sourceConfigs = clipboard.collections.stream()
                    .map(collection -> collection.getConnection().getConfig())
                    .collect(Collectors.toSet());
            // The first node is a ConnectionNode, as the loop above guaranteed.
            ConnectionConfig targetConfig = ((ConnectionNode) selection[0]).getConnection().getConfig();
            // Collections can be pasted onto a single connection only when none of the copied
            // collections came from that same connection config. For example, copying from configs
            // A and B allows pasting onto C but not onto A.
            boolean otherConnection = connectionCount == 1 && !sourceConfigs.contains(targetConfig);
            // Databases can be pasted only onto one connected target, from a clipboard filled by a
            // database copy.
            boolean canPasteDatabases = single && allConnected(selection)
                    && !clipboard.databases.isEmpty() && clipboard.databaseCopy;
            boolean canPasteCollections = clipboard.hasCollections() && otherConnection;
            state.showPasteDatabases = canPasteDatabases;
            state.showRefresh = single;
            state.showCurrentOperations = single;
            state.showAddCollection = single;
            state.showIntelliShell = single;
            state.showSearchValues = single;
            state.showDisconnect = single;
            state.showImport = single;
            state.showExport = single;
            // Copying names works for any number of selected connections.
            state.showCopyName = true;
            state.hasMultipleSelected = !single;
            state.showEditConnection = single;
            // One paste entry covers both database and collection pastes.
            state.showPaste = canPasteDatabases || canPasteCollections;
            return state;
        }
        return state;
    }
}
