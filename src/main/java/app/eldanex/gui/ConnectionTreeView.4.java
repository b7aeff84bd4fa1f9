package app.eldanex.gui;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextForms;
import t3.utils.actions.ShortcutAction;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import app.utils.settings.AppProperties;
import app.utils.settings.IdFormats;
import app.utils.state.StatefulObject;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.role.RoleType;
import t3.utils.treeview.BaseNode;
import t3.utils.treeview.FunctionNode;
import t3.utils.treeview.HostNode;
import t3.utils.treeview.IndexGroupNode;
import t3.utils.treeview.IndexNode;
import t3.utils.treeview.ObjectNode;
import t3.utils.treeview.UserNode;
import t3.utils.treeview.items.BucketItem;
import t3.utils.treeview.items.CollectionItem;
import t3.utils.treeview.items.DatabaseItem;
import t3.utils.treeview.items.RoleItem;
import t3.utils.treeview.items.StoredFunctionItem;
import t3.utils.treeview.items.UsersItem;
import t3.utils.treeview.items.ViewItem;

/**
 * <p>
 * Connection tree with context menus for its nodes: hosts, databases, collections,
 * views, buckets, indexes, stored functions, users and roles.
 * </p>
 *
 */
public final class ConnectionTreeView extends BaseNode implements StatefulObject {

    /**
     * Source for every "Paste" decision: the compute*State methods ask it which kinds it holds
     * (collections, views, buckets, system collections, indexes), and the database menu uses its
     * collection count to pick "collection" or "collections" in the label.
     */
    private ExplorerSelection clipboard = new ExplorerSelection();

    /**
     * Read once when the tree is built. addCompareItem compares it with "B" through equals on this
     * field, so it must not be null when that menu is built.
     */
    private final String edition = AppProperties.getInstance().getValue(IdFormats.ToolbarId.GlobalToolbar);


    private void addDatabaseMenu(Menu menu) {
        // The order of these blocks sets the menu order. addSeparatorIfNeeded after a group is
        // meant to keep a separator only between groups that actually produced items.
        final OptionFlags ig = buildSequenceMenuState();
        if (ig.serverMenu) {
            addServerMenu(menu);
        }
        if (ig.currentOperations) {
            addCurrentOperationsItem(menu, true);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.intelliShell) {
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.searchValues) {
            addSearchValuesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.pasteDatabases) {
            addPasteDatabasesItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.addItem) {
            addAddDatabaseItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.copyName) {
            addCopyNameItem(menu, ig);
        }
        if (ig.exportUri) {
            addExportUriItem(menu);
        }
        // One separator covers the copy-name and export-URI pair whichever of the two was added.
        if (ig.copyName || ig.exportUri) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.pasteItem) {
            ActionMenuItem djv = new ActionMenuItem(menu, SWT.NONE);
            djv.applyBlankImage();
            // The clipboard count picks singular or plural: 0 or 1 collection gives the singular
            // form, 2 or more gives the plural.
            djv.setText("&Paste " + TextForms.selectForm("collection", clipboard.collections.size() < 2));
            ShortcutBinder.setMenuAccelerator(djv, ShortcutAction.MAIN_MENU_DATABASE_PASTE_COLLECTIONS);
            djv.addSelectionListener(new SelectRefreshListener(this));
        }
        if (ig.importItem) {
            addActionItem(menu, "&Import...", true);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export...");
        }
        if (ig.importItem || ig.exportItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        // Added whether or not any flag is set. Visibility inside it is decided by ig and the two
        // booleans.
        addSqlMigrationMenu(menu, ig, false, true);
        if (ig.refreshNode) {
            addRefreshSelectedNode(menu);
        }
    }


    public OptionFlags computeDatabaseState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        // No selection gives all flags false, so the matching menu adds nothing except items that
        // do not depend on a flag.
        if (os == null || os.length == 0) return ig;
        final List<DatabaseItem> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof DatabaseItem) {
                allItems.add((DatabaseItem) i);
            } else {
                areAll = false;
            }
        }
        // A selection with none of this type also leaves every flag false. A mixed selection gets
        // past this point but clears areAll, so every single-item flag below ends up false.
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        // Copy also needs the database node loaded and non-empty. An unexpanded or empty database
        // offers no copy.
        ig.copyItem = allItems.size() == 1 && areAll && allItems.get(0).isLoaded() && allItems.get(0).getChildCount() > 0;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasCollections();
        ig.refreshItem = allItems.size() == 1 && areAll;
        // Export depends only on the selection resolving to one connection, not on the node type
        // count, so it can be set for a mixed selection.
        ig.exportItem = isSingleConnectionSelection();
        ig.importItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addCollectionsMenu(Menu menu) {
        final OptionFlags ig = computeDatabaseState();
        if (ig.addItem) {
            addAddCollectionItem(menu, "&Add Collection...", true);
        }
        if (ig.copyItem) {
            addCopyCollectionsItem(menu);
        }
        if (ig.pasteItem) {
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Collections...");
        }
        if (ig.importItem) {
            addActionItem(menu, "&Import Collections...", true);
        }
        // Called with the boolean arguments the other way round from addDatabaseMenu.
        addSqlMigrationMenu(menu, ig, true, false);
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    public OptionFlags computeViewState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<ViewItem> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof ViewItem) {
                allItems.add((ViewItem) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addView = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        ig.copyItem = allItems.size() == 1 && areAll && allItems.get(0).isLoaded() && allItems.get(0).getChildCount() > 0;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasViews();
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.exportItem = isSingleConnectionSelection();
        ig.importItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addViewsMenu(Menu menu) {
        final OptionFlags ig = computeViewState();
        if (ig.addView) {
            addTextItem(menu, "&Add View...", true);
        }
        if (ig.copyItem) {
            addCopyViewsItem(menu);
        }
        if (ig.pasteItem) {
            // Views and buckets reuse the collections paste item. The kind that is actually pasted
            // depends on that item's handler, not on this menu.
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Views...");
        }
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    public OptionFlags computeBucketState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<BucketItem> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof BucketItem) {
                allItems.add((BucketItem) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        ig.copyItem = allItems.size() == 1 && areAll && allItems.get(0).isLoaded() && allItems.get(0).getChildCount() > 0;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasBuckets();
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.exportItem = isSingleConnectionSelection();
        ig.importItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addBucketsMenu(Menu menu) {
        final OptionFlags ig = computeBucketState();
        if (ig.addItem) {
            addAddBucketItem(menu);
        }
        if (ig.copyItem) {
            addCopyBucketsItem(menu);
        }
        if (ig.pasteItem) {
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Buckets...");
        }
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    public OptionFlags computeCollectionsState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<CollectionItem> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof CollectionItem) {
                allItems.add((CollectionItem) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.pasteItem = allItems.size() == 1 && areAll && clipboard.hasSystemCollections();
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.intelliShell = allItems.size() == 1 && areAll;
        ig.shellEnabled = allItems.size() == 1 && areAll;
        ig.exportItem = isSingleConnectionSelection();
        // Chained assignment: serverMenu and importItem always get the same value, true only for a
        // single collection with nothing else selected.
        ig.serverMenu = ig.importItem = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addCollectionsExportMenu(Menu menu) {
        final OptionFlags ig = computeCollectionsState();
        if (ig.pasteItem) {
            addPasteCollectionsItem(menu);
        }
        if (ig.exportItem) {
            addTextItem(menu, "&Export Collections...");
        }
        if (ig.importItem) {
            addActionItem(menu, "&Import Collections...", true);
        }
        if (ig.intelliShell) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addIntelliShellItem(menu, "Open Inte&lliShell");
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    public OptionFlags computeObjectState() {
        final OptionFlags ig = new OptionFlags();
        final List<IndexNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final boolean ret = haveSameConnection(os);
        boolean areAllIndexes = true;
        for (final Object o : os) {
            if (o instanceof IndexNode) {
                allItems.add((IndexNode) o);
            } else {
                areAllIndexes = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        // Chained assignment: openDirect and intelliShell share one value, and shellEnabled copies
        // it next, so all three stay in step.
        ig.openDirect = ig.intelliShell = ret && areAllIndexes && allItems.size() == 1;
        ig.shellEnabled = ig.openDirect;
        ig.editItem = ret && areAllIndexes && allItems.size() == 1 && !allItems.get(0).isReadOnly();
        // Looks only at item count, not at areAllIndexes or the connection. One index selected
        // with other node types still gives true if it is not hidden.
        ig.singleVisible = allItems.size() == 1 && !allItems.get(0).isHidden();
        ig.dropItem = ret && areAllIndexes;
        ig.copyName = areAllIndexes;
        ig.copyItem = areAllIndexes;
        ig.multipleSelected = allItems.size() > 1;
        // One read-only index in the selection hides both Drop and Copy for all of them. The loop
        // stops at the first one, since a single match already settles it.
        for (final IndexNode i : allItems) {
            if (i.isReadOnly()) {
                ig.dropItem = false;
                ig.copyItem = false;
                break;
            }
        }
        return ig;
    }


    private void addObjectMenu(Menu menu) {
        final OptionFlags ig = computeObjectState();
        if (ig.copyName) {
            addCopyNameItem(menu, ig);
        }
        if (ig.copyItem) {
            addCopyIndexItem(menu, ig);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.dropItem) {
            addDropIndexItem(menu, ig);
        }
        if (ig.editItem) {
            addEditIndexItem(menu);
            addHideIndexItem(menu, ig);
        }
        // Trailing separator added unconditionally, after whatever index items came before.
        MenuUtil.addSeparatorIfNeeded(menu);
    }


    public OptionFlags computeIndexState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final boolean ret = haveSameConnection(os);
        boolean areAllIndexes = true;
        for (final Object o : os) {
            if (!(o instanceof IndexGroupNode)) areAllIndexes = false;
        }
        ig.refreshEntry = ret && areAllIndexes;
        // Paste under an index group is offered only when the clipboard holds indexes and nothing
        // else. A clipboard with indexes plus even one collection, view or bucket hides the item.
        final boolean otherElementsAreNotInClipboard = !clipboard.hasCollectionsViewsBuckets() && !clipboard.hasBuckets() && !clipboard.hasSystemCollections() && !clipboard.hasViews() && !clipboard.hasCollections() && clipboard.hasIndexes();
        // Unlike the other states, this does not return early on a mixed selection and uses
        // os.length directly. One index group, with or without other nodes, gives length 1, so "<=
        // 1" with areAllIndexes means exactly one index group.
        ig.pasteItem = os.length <= 1 && areAllIndexes && otherElementsAreNotInClipboard;
        ig.addIndex = ret && areAllIndexes && os.length == 1;
        return ig;
    }


    private void addIndexMenu(Menu menu) {
        final OptionFlags ig = computeIndexState();
        if (ig.addIndex) {
            addGenericItem(menu, "Add Inde&x...");
        }
        if (ig.pasteItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addPasteCollectionsItem(menu);
        }
        if (ig.refreshEntry) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshSelectedEntry(menu);
        }
    }


    public OptionFlags computeDefaultState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final int len = os.length;
        // Host actions apply only to a single selection. Two or more nodes give an empty state.
        if (len > 1) return ig;
        if (os[0] instanceof HostNode) {
            ig.intelliShell = true;
            ig.openDirect = true;
            ig.copyName = true;
        }
        return ig;
    }


    private void addDefaultMenu(Menu menu) {
        final OptionFlags ig = computeDefaultState();
        if (ig.intelliShell) {
            // The IntelliShell item may be absent (null is checked here), and then the menu keeps
            // no default item.
            final MenuItem mii = addIntelliShellItem(menu, "Open Direct Inte&lliShell");
            if (mii != null) {
                menu.setDefaultItem(mii);
            }
        }
        if (ig.openDirect) {
            addOpenDirectConnectionItem(menu);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
        if (ig.copyName) {
            addCopyNameItem(menu, ig);
            MenuUtil.addSeparatorIfNeeded(menu);
        }
    }


    public OptionFlags computeStoredFunctionState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<StoredFunctionItem> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof StoredFunctionItem) {
                allItems.add((StoredFunctionItem) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.editFunctions = allItems.size() == 1 && areAll;
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addStoredFunctionsMenu(Menu menu) {
        final OptionFlags ig = computeStoredFunctionState();
        if (ig.editFunctions) {
            addSimpleItem(menu, "Edit Stored &Functions");
        }
        if (ig.addItem) {
            addAddFunctionItem(menu);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    public OptionFlags computeItemState() {
        final OptionFlags ig = new OptionFlags();
        final List<FunctionNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof FunctionNode) {
                allItems.add((FunctionNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        // Dropping several functions at once needs them on one connection and under one parent.
        // Editing only needs every selected node to be a function node, so editing a
        // multi-selection is still offered.
        final boolean ret = haveSameConnection(os) && allSameParent(os);
        ig.multipleSelected = allItems.size() > 1;
        ig.editItem = areAll;
        ig.renameItem = allItems.size() == 1 && areAll;
        ig.dropItem = ret && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addItemMenu(Menu menu) {
        final OptionFlags ig = computeItemState();
        if (ig.editItem) {
            final ActionMenuItem mii = addEditFunctionItem(menu, ig);
            // Enter triggers edit, and it is also the default item shown in bold. This builds an
            // ActionMenuItem without a null check, unlike the user and role menus.
            mii.setAccelerator(SWT.CR);
            menu.setDefaultItem(mii);
        }
        if (ig.renameItem) {
            addRenameFunctionItem(menu);
        }
        if (ig.dropItem) {
            addRemoveFunctionItem(menu, ig);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
    }


    /**
     * Despite the name, this evaluates UsersItem selections and drives the user-management menu.
     */
    public OptionFlags computeIndexesState() {
        final OptionFlags ig = new OptionFlags();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        final List<UsersItem> allItems = new ArrayList<>();
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof UsersItem) {
                allItems.add((UsersItem) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.manageUsers = allItems.size() == 1 && areAll;
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addIndexesMenu(Menu menu) {
        final OptionFlags ig = computeIndexesState();
        if (ig.manageUsers) {
            addManageUsersItem(menu);
        }
        if (ig.addItem) {
            addAddUserItem(menu);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * Applies to ObjectNode selections and drives the user show, edit and drop entries.
     */
    public OptionFlags computeLvState() {
        final OptionFlags ig = new OptionFlags();
        final List<ObjectNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof ObjectNode) {
                allItems.add((ObjectNode) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        // Same rule as for functions: a multi-selection drop or show action needs a shared
        // connection and parent. Edit is limited to one node.
        final boolean ret = haveSameConnection(os) && allSameParent(os);
        ig.multipleSelected = allItems.size() > 1;
        ig.manageUsers = ret && areAll;
        ig.editItem = !ig.multipleSelected && areAll;
        ig.dropItem = ret && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addLvMenu(Menu menu) {
        final OptionFlags ig = computeLvState();
        if (ig.manageUsers) {
            // Returns null when the item is not added, so the accelerator and default are set only
            // when it exists.
            final ActionMenuItem mii = addShowUsersItem(menu, ig);
            if (mii != null) {
                mii.setAccelerator(SWT.CR);
                menu.setDefaultItem(mii);
            }
        }
        if (ig.editItem) {
            addEditUserItem(menu);
        }
        if (ig.dropItem) {
            addDropUserItem(menu, ig);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
    }


    /**
     * RoleItem selections: add, manage, refresh and server actions for exactly one role group.
     */
    public OptionFlags computeRolesState() {
        final OptionFlags ig = new OptionFlags();
        final List<RoleItem> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        for (final Object i : os) {
            if (i instanceof RoleItem) {
                allItems.add((RoleItem) i);
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        ig.addItem = allItems.size() == 1 && areAll;
        ig.manageRoles = allItems.size() == 1 && areAll;
        ig.refreshItem = allItems.size() == 1 && areAll;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addRolesMenu(Menu menu) {
        final OptionFlags ig = computeRolesState();
        if (ig.manageRoles) {
            addManageRolesItem(menu, "&Manage Roles", true);
        }
        if (ig.addItem) {
            addAddRoleItem(menu);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
        if (ig.refreshItem) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addRefreshItem(menu);
        }
    }


    /**
     * UserNode selections. The role type of each node is checked so that built-in entries can be
     * excluded from removal.
     */
    public OptionFlags computeUsersState() {
        final OptionFlags ig = new OptionFlags();
        final List<UserNode> allItems = new ArrayList<>();
        final Object[] os = getSelectedData();
        if (os == null || os.length == 0) return ig;
        boolean areAll = true;
        boolean hasBuiltin = false;
        for (final Object i : os) {
            if (i instanceof UserNode) {
                allItems.add((UserNode) i);
                if (((UserNode) i).getRoleInfo().getRoleType() == RoleType.BUILTIN) {
                    hasBuiltin = true;
                }
            } else {
                areAll = false;
            }
        }
        if (allItems.isEmpty()) return ig;
        final boolean ret = haveSameConnection(os) && allSameParent(os);
        ig.multipleSelected = allItems.size() > 1;
        ig.manageRoles = ret && areAll;
        ig.editItem = !ig.multipleSelected && areAll;
        // built-in roles cannot be removed
        ig.dropItem = ret && areAll && !hasBuiltin;
        ig.serverMenu = allItems.size() == 1 && areAll;
        return ig;
    }


    private void addUsersMenu(Menu menu) {
        final OptionFlags ig = computeUsersState();
        if (ig.manageRoles) {
            final ActionMenuItem mii = addShowRolesItem(menu, ig);
            if (mii != null) {
                mii.setAccelerator(SWT.CR);
                menu.setDefaultItem(mii);
            }
        }
        if (ig.editItem) {
            addEditRoleItem(menu);
        }
        if (ig.dropItem) {
            addRemoveRoleItem(menu, ig);
        }
        if (ig.serverMenu) {
            MenuUtil.addSeparatorIfNeeded(menu);
            addServerMenu(menu);
        }
    }


    /**
     * Generic refresh for group nodes. The shortcut binding keeps the displayed accelerator
     * consistent with the tree's refresh key.
     */
    private void addRefreshItem(final Menu menu) {
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.NONE);
        mii.setText("Refres&h Selected Item");
        mii.applyBlankImage();
        ShortcutBinder.setMenuAccelerator(mii, ShortcutAction.CONNECTION_TREE_REFRESH_SELECTED_ITEM);
        mii.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> refreshSelected()));
    }


    private void addCompareItem(Menu menu) {
        // Features that are not available at all get no menu item, rather than a disabled one.
        if (!AppInfo.isAvailable(AppFeature.COMPARE_AND_SYNC)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Co&mpare To...");
        mii.setImage(IconRegistry.getIcon(GuiIcon.DCS));
        mii.addSelectionListener(new CompareToListener(this));
        // When the feature is available but the licence lacks it on edition "B", the item stays
        // visible but disabled, and its tooltip names the minimum edition.
        if (this.edition.equals("B") && !AppInfo.hasFeature(AppFeature.COMPARE_AND_SYNC)) {
            mii.setEnabled(false);
            mii.setToolTipText("This tool is available from Studio 3T " + AppFeature.COMPARE_AND_SYNC.minimumEnablingEdition().displayString());
        }
    }


    private void addCurrentOperationsItem(Menu menu, boolean enabled) {
        if (!AppInfo.isAvailable(AppFeature.CURRENT_OPERATIONS)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Current &Operations");
        mii.applyBlankImage();
        // The item is shown but greyed out when the caller passes false. The feature check above
        // decides whether it appears at all.
        mii.setEnabled(enabled);
        mii.addSelectionListener(new CurrentOperationsListener(this));
    }


    private void addCollectionStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.isAvailable(AppFeature.COLLECTION_STATISTICS)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Collection S&tatistics");
        mii.applyBlankImage();
        mii.setEnabled(enabled);
        mii.addSelectionListener(new WindowCommandListener(this));
    }


    private void addQueryProfilerItem(final Menu menu, final Runnable action) {
        if (!AppInfo.isAvailable(AppFeature.QUERY_PROFILER)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("Query Profiler");
        mii.setImage(IconRegistry.getIcon(GuiIcon.QueryProfiler));
        mii.addSelectionListener(new RunOnSelectListener(this, action));
    }


    private void addDbStatisticsItem(Menu menu, boolean enabled) {
        if (!AppInfo.isAvailable(AppFeature.DATABASE_STATISTICS)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.setText("D&B Statistics");
        mii.applyBlankImage();
        mii.setEnabled(enabled);
        mii.addSelectionListener(new DbStatisticsListener(this));
    }


    private void addStoredFunctionsItem(Menu menu, boolean enabled) {
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.applyBlankImage();
        mii.setText("Add / Edit Stored Functions");
        mii.addSelectionListener(new StoredFunctionsListener(this));
        // Not feature-gated, unlike its neighbours. Only the enabled argument controls it.
        mii.setEnabled(enabled);
    }


    private void addManageRolesItem(Menu menu, String text, boolean enabled) {
        // Roles management requires the ROLES_TAB feature. Without it, the menu simply omits this
        // entry.
        if (!AppInfo.isAvailable(AppFeature.ROLES_TAB)) return;
        final ActionMenuItem mii = new ActionMenuItem(menu, SWT.PUSH);
        mii.applyBlankImage();
        mii.setText(text);
        mii.setEnabled(enabled);
        mii.addSelectionListener(new AppWindowToolbarListener(this));
    }

}
