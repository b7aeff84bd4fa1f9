/*
 * Builds the Database submenu of the main window and keeps its items' enabled state, labels and
 * shortcuts in step with the current selection. populate creates the items in fixed groups split
 * by separator calls, bundles them into small holder objects, and passes all of them to one menu
 * listener together with this instance. The protected update and reset helpers take those holders
 * plus option flags and toggle each item, so the flags and selection state must be worked out
 * before they are called. Most actions run through the app window, and the dialog supplier is
 * queried on each use rather than read once.
 */
package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.eldanex.gui.aggregation.AggregationComposite;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;

public class DatabaseMenu {

    /**
     * Window whose methods carry out most of the menu actions and answer the tab and selection
     * queries.
     */
    final AppWindow appWindow;
    /**
     * Queried at each check or click, so it sees the execution context that is current at that
     * moment.
     */
    final Supplier<ExecutionContext> dialogSupplier;
    final Supplier connectionSupplier;
    /**
     * Parent menu into which populate inserts the Database submenu.
     */
    private final Menu menu;

    DatabaseMenu(AppWindow appWindow, Menu menu, Supplier<ExecutionContext> dialogSupplier, Supplier connectionSupplier) {
        this.appWindow = appWindow;
        this.menu = menu;
        this.dialogSupplier = dialogSupplier;
        this.connectionSupplier = connectionSupplier;
    }

    /**
     * Creates the items top to bottom in menu order: add database, copy/paste/export/import, drop,
     * add collection/view/bucket, users and roles plus stored functions, statistics, then current
     * operations. createCurrentOperationsItem and createCopyCollectionsItem return null when their
     * feature is off, so the listener can receive null items.
     */
    void populate() {
        Menu databaseMenuItem = MenuBuilder.createSubMenu(menu, "&Database");
        ActionMenuItem addDatabase = MenuBuilder.createItem(databaseMenuItem, "&Add Database...", appWindow::addDatabase, SWT.PUSH);
        // Groups are split by these calls; whether a separator actually appears is decided inside
        // MenuUtil.
        MenuUtil.addSeparatorIfNeeded(databaseMenuItem);
        CopyPasteMenuItems copyPasteMenuItems = createCopyPasteItems(databaseMenuItem);
        MenuUtil.addSeparatorIfNeeded(databaseMenuItem);
        ActionMenuItem dropDatabase = MenuBuilder.createItem(databaseMenuItem, "&Drop Database", appWindow::deleteSelectedDatabases, SWT.PUSH);
        MenuUtil.addSeparatorIfNeeded(databaseMenuItem);
        AddMenuItems addMenuItems = createAddItems(databaseMenuItem);
        MenuUtil.addSeparatorIfNeeded(databaseMenuItem);
        UsersRolesMenuItems usersRolesMenuItems = createUsersRolesItems(databaseMenuItem);
        MenuItem storedFunctions = createStoredFunctionsItem(databaseMenuItem);
        MenuUtil.addSeparatorIfNeeded(databaseMenuItem);
        StatisticsMenuItems statisticsMenuItems = createStatisticsItems(databaseMenuItem);
        MenuUtil.addSeparatorIfNeeded(databaseMenuItem);
        MenuItem currentOperations = createCurrentOperationsItem(databaseMenuItem);
        MenuUtil.addSeparatorIfNeeded(databaseMenuItem);
        // populate keeps no fields for the items; this listener receives the only references to
        // them that it hands out.
        databaseMenuItem.addMenuListener(new DatabaseMenuListener(this, addDatabase, copyPasteMenuItems, dropDatabase, addMenuItems, usersRolesMenuItems, storedFunctions, statisticsMenuItems, currentOperations));
    }

    /**
     * Protected so a subclass can supply a different item; the click handler receives this menu as
     * its owner.
     */
    protected MenuItem createStoredFunctionsItem(Menu parent) {
        MenuItem itm = new MenuItem(parent, SWT.PUSH);
        itm.setText("Add / Edit Stored Functions");
        itm.addSelectionListener(new OpenFirstSelectedListener(this));
        return itm;
    }

    /**
     * Returns null and creates nothing when the current-operations feature is not available, so
     * any code using the result must handle null.
     */
    protected MenuItem createCurrentOperationsItem(Menu parent) {
        if (!AppInfo.hasFeature(AppFeature.CURRENT_OPERATIONS)) {
            return null;
        }

        MenuItem currentOperationsMenuItem = new MenuItem(parent, SWT.PUSH);
        currentOperationsMenuItem.setText("Current &Operations");
        currentOperationsMenuItem.addSelectionListener(new ResultTabOpenListener(this));

        return currentOperationsMenuItem;
    }

    /**
     * Operator precedence decides the result: && binds tighter than ||, so the item is enabled
     * when a query, aggregation or map-reduce tab is found, or when the results tree has focus and
     * flags.canExecute is set. For example, an open query tab enables it even with canExecute
     * false. The supplier is read once for each tab lookup.
     */
    void setItemEnabled(MenuItem itm, OptionFlags flags) {
        SwtUtils.setMenuItemEnabled(itm,
                appWindow.findTabOfType(dialogSupplier.get(), CollectionQueryTab.class) != null ||
                        appWindow.findTabOfType(dialogSupplier.get(), AggregationComposite.class) != null ||
                        appWindow.findTabOfType(dialogSupplier.get(), MapReduceTab.class) != null ||
                        appWindow.getResultsView().isTreeFocused() && flags.canExecute);
    }

    @NotNull
    private StatisticsMenuItems createStatisticsItems(Menu databaseMenuItem) {
        // Database statistics, query profiler and collection statistics are created in this order,
        // which is also their menu order.
        ActionMenuItem databaseStats = MenuBuilder.createItem(databaseMenuItem, "Database &Statistics", appWindow::openDatabaseStats, SWT.PUSH);
        ActionMenuItem queryProfiler = MenuBuilder.createQueryProfilerItem(databaseMenuItem, TelemetryLogger.INSTANCE::logQueryProfilerFromShellMenuDatabase);
        ActionMenuItem collectionStats = MenuBuilder.createItem(databaseMenuItem, "Collection S&tatistics", appWindow::openAllStats, SWT.PUSH);
        return new StatisticsMenuItems(databaseStats, queryProfiler, collectionStats);
    }

    @NotNull
    private UsersRolesMenuItems createUsersRolesItems(Menu databaseMenuItem) {
        // Each item is created through createItemIfPermitted together with the feature that
        // governs it.
        ActionMenuItem manageUsers = MenuBuilder.createItemIfPermitted(databaseMenuItem, "Manage &Users", AppFeature.USERS_TAB, appWindow::openUsersTabForSelection);
        ActionMenuItem manageRoles = MenuBuilder.createItemIfPermitted(databaseMenuItem, "Manage &Roles", AppFeature.ROLES_TAB, appWindow::openRolesTabForSelection);
        return new UsersRolesMenuItems(manageUsers, manageRoles);
    }

    private AddMenuItems createAddItems(Menu databaseMenuItem) {
        // Only Add View depends on a feature, the aggregation editor; the collection and bucket
        // items are created unconditionally.
        ActionMenuItem addCollection = MenuBuilder.createItem(databaseMenuItem, "Add C&ollection...", () -> appWindow.createCollection("shellMenu"), SWT.PUSH);
        ActionMenuItem addView = MenuBuilder.createItemIfPermitted(databaseMenuItem, "Add &View...", AppFeature.AGGREGATION_EDITOR, appWindow::addView);
        ActionMenuItem addGridFSBucket = MenuBuilder.createItem(databaseMenuItem, "Add GridFS &Bucket...", appWindow::addBucket, SWT.PUSH);
        return new AddMenuItems(addCollection, addView, addGridFSBucket);
    }

    @NotNull
    private CopyPasteMenuItems createCopyPasteItems(Menu databaseMenuItem) {
        ActionMenuItem copyCollections = createCopyCollectionsItem(databaseMenuItem);

        // These actions look up AppWindow.getInstance() at click time instead of using the
        // appWindow field, so they act on whatever instance is current then.
        ActionMenuItem listBoxMenuItemCopy = MenuBuilder.createItemIfPermitted(databaseMenuItem, "&Copy All Collections/Views/Buckets", AppFeature.COPY_CONNECTION_TREE_ITEMS,
                () -> AppWindow.getInstance().getResultsView().copyCollectionNode());

        // Two paste items share label, feature gate and action; they are kept as separate entries
        // in the holder so each can be updated on its own.
        ActionMenuItem listBoxMenuItemPaste1 = MenuBuilder.createItemIfPermitted(databaseMenuItem, "&Paste Collection", AppFeature.COPY_CONNECTION_TREE_ITEMS,
                () -> AppWindow.getInstance().getResultsView().pasteConnectionItems());
        ActionMenuItem listBoxMenuItemPaste2 = MenuBuilder.createItemIfPermitted(databaseMenuItem, "&Paste Collection", AppFeature.COPY_CONNECTION_TREE_ITEMS,
                () -> AppWindow.getInstance().getResultsView().pasteConnectionItems());

        ActionMenuItem listBoxMenuItemExport = MenuBuilder.createItem(databaseMenuItem, "&Export Collections...", () -> AppWindow.getInstance().getResultsView().exportSelected(), SWT.PUSH);
        // Import reads the active folder from the dialog supplier's context at click time, not
        // when the menu is built.
        ActionMenuItem listBoxMenuItemImport = MenuBuilder.createItem(databaseMenuItem, "&Import Collections...", () -> AppWindow.getInstance().runImport(dialogSupplier.get().getActiveFolder()), SWT.PUSH);

        return new CopyPasteMenuItems(copyCollections, listBoxMenuItemCopy, listBoxMenuItemPaste1, listBoxMenuItemPaste2, listBoxMenuItemExport, listBoxMenuItemImport);
    }

    /**
     * Returns null when copying tree items is not permitted; otherwise an item with no text set
     * here, whose clicks go to a MenuSelectionListener bound to this menu.
     */
    protected ActionMenuItem createCopyCollectionsItem(Menu databaseMenuItem) {
        if (!AppInfo.hasFeature(AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
            return null;
        }

        final ActionMenuItem listBoxMenuItemCopy = new ActionMenuItem(databaseMenuItem, SWT.PUSH);
        listBoxMenuItemCopy.addSelectionListener(new MenuSelectionListener(this));
        return listBoxMenuItemCopy;
    }

    /**
     * Removes the keyboard accelerators from three items. The first two are skipped when the
     * database copy or paste item is null or disposed; the drop item is skipped when it is itself
     * null or disposed.
     */
    protected static void resetAccelerators(CopyPasteMenuItems copyPasteMenuItems, ActionMenuItem dropDatabase) {
        if (!SwtUtils.isWidgetDisposedOrNull(copyPasteMenuItems.copyDatabases())) {
            copyPasteMenuItems.copyAllCollections().setAccelerator(SWT.NONE);
        }
        if (!SwtUtils.isWidgetDisposedOrNull(copyPasteMenuItems.pasteDatabases())) {
            copyPasteMenuItems.pasteCollections().setAccelerator(SWT.NONE);
        }
        if (!SwtUtils.isWidgetDisposedOrNull(dropDatabase)) {
            dropDatabase.setAccelerator(SWT.NONE);
        }
    }

    /**
     * The label's singular-form argument is true unless several databases are selected. The
     * accelerator is bound again on each call, since resetAccelerators may have cleared it, and
     * the item is enabled only with a selection and flags.canDropDatabase.
     */
    protected static void updateDropItem(ActionMenuItem dropDatabase, OptionFlags flags, boolean isSelected) {
        SwtUtils.setMenuItemText(dropDatabase, "&Drop " + TextUtils2.selectForm("Database", !flags.multipleDatabasesSelected));
        ShortcutBinder.setMenuAccelerator(dropDatabase, ShortcutAction2.MAIN_MENU_DATABASE_DROP);
        SwtUtils.setMenuItemEnabled(dropDatabase, isSelected && flags.canDropDatabase);
    }

    /**
     * Two flag sets are used: dataNodeFlags decides only whether paste databases is enabled, and
     * flags decides every other item.
     */
    protected void updateCopyPasteItems(CopyPasteMenuItems copyPasteMenuItems, boolean isSelected, OptionFlags flags, OptionFlags dataNodeFlags) {
        SwtUtils.setMenuItemEnabled(copyPasteMenuItems.copyAllCollections(), isSelected && flags.canCopyAllCollections);
        SwtUtils.setMenuItemEnabled(copyPasteMenuItems.pasteCollections(), isSelected && flags.canPasteCollections);
        // The paste label follows the string form of the results view's selection state, so it
        // changes with what was copied.
        SwtUtils.setMenuItemText(copyPasteMenuItems.pasteCollections(), "&Paste " + AppWindow.getInstance().getResultsView().getSelectionState().toString());
        SwtUtils.setMenuItemEnabled(copyPasteMenuItems.exportCollections(), isSelected && flags.canExportCollections);
        SwtUtils.setMenuItemEnabled(copyPasteMenuItems.importCollections(), isSelected && flags.canImportCollections);

        // The singular-form argument is true unless multiple databases are selected.
        SwtUtils.setMenuItemText(copyPasteMenuItems.copyDatabases(), "Copy " + TextUtils2.selectForm("Database", !flags.multipleDatabasesSelected));
        SwtUtils.setMenuItemEnabled(copyPasteMenuItems.copyDatabases(), isSelected && flags.canCopyDatabases);
        // Accelerators for the database copy and paste items are bound again on every update.
        ShortcutBinder.setMenuAccelerator(copyPasteMenuItems.copyDatabases(), ShortcutAction2.MAIN_MENU_DATABASE_COPY_DATABASES);
        // Singular form when the selection state's collectionsViewsBuckets list holds 0 or 1
        // entries; 2 or more gives the other form.
        SwtUtils.setMenuItemText(copyPasteMenuItems.pasteDatabases(), "Paste " + TextUtils2.selectForm("Database", AppWindow.getInstance().getResultsView().getSelectionState().collectionsViewsBuckets.size() < 2));
        SwtUtils.setMenuItemEnabled(copyPasteMenuItems.pasteDatabases(), isSelected && dataNodeFlags.canPasteDatabases);
        ShortcutBinder.setMenuAccelerator(copyPasteMenuItems.pasteDatabases(), ShortcutAction2.MAIN_MENU_DATABASE_PASTE_DATABASES);
    }

    protected void updateAddItems(AddMenuItems addMenuItems, boolean isItemSelected, OptionFlags flags) {
        SwtUtils.setMenuItemEnabled(addMenuItems.addCollection(), isItemSelected && flags.canAddCollection);
        SwtUtils.setMenuItemEnabled(addMenuItems.addView(), isItemSelected && flags.canAddView);
        // The bucket item uses canAddCollection, the same flag as the collection item.
        SwtUtils.setMenuItemEnabled(addMenuItems.addGridFSBucket(), isItemSelected && flags.canAddCollection);
    }

    /**
     * Each item needs both a selected item and its own permission flag.
     */
    protected void updateUsersRolesItems(UsersRolesMenuItems usersRolesMenuItems, boolean isItemSelected, OptionFlags flags) {
        SwtUtils.setMenuItemEnabled(usersRolesMenuItems.manageUsers(), isItemSelected && flags.canManageUsers);
        SwtUtils.setMenuItemEnabled(usersRolesMenuItems.manageRoles(), isItemSelected && flags.canManageRoles);
    }

    /**
     * Each statistics item is enabled only when something is selected and its matching flag is
     * set.
     */
    protected void updateStatisticsItems(StatisticsMenuItems statisticsMenuItems, boolean isItemSelected, OptionFlags flags) {
        SwtUtils.setMenuItemEnabled(statisticsMenuItems.databaseStatistics(), isItemSelected && flags.canShowDatabaseStatistics);
        SwtUtils.setMenuItemEnabled(statisticsMenuItems.queryProfiler(), isItemSelected && flags.canProfileQueries);
        SwtUtils.setMenuItemEnabled(statisticsMenuItems.collectionStatistics(), isItemSelected && flags.canShowCollectionStatistics);
    }
}
