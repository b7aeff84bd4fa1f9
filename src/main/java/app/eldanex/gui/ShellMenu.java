/*
 * Builds the main window's SWT menu bar and keeps its items in step with the current edition, the
 * selected tree node and the active tab. createMenuBar runs buildMenus, which records the edition
 * and creates the File, Collection, Index and Help menus here. The other top-level menus are
 * delegated to helper builders that share this object's shortcut table and a tab supplier, and
 * pruneEmptyMenus then removes leftovers. Items behind unlicensed features are never created, so
 * their fields stay null. Callers later push state through applyMenuState and the setters, and
 * refreshMenus rebuilds the whole bar after a move into or out of the FREE edition.
 */
package app.eldanex.gui;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

import t3.eldanex.gui.actions.SavedQueryLoader;
import t3.eldanex.gui.actions.QueryEditorHost;
import t3.eldanex.gui.intellishell.tab.IntelliShellScriptTab;
import t3.eldanex.gui.whatsnew.WhatsNewLauncher;
import app.task.ui.TaskType;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TaskEditorHost;
import app.utils.DocLinks;
import app.utils.Edition;
import app.utils.FeatureFlags;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;
import t3.utils.connman.server.ServerAddress2;
import app.utils.docsview.DocumentViewBase;
import t3.utils.features.PolicyReader;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.proxy.DialogLauncher;
import t3.utils.gui.preferences.SettingsCategory2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.osx.CocoaUIEnhancer;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.Experiment;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.treeview.TreeNode;
import t3.utils.dbops.TutorialType;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.BaseComposite;
import t3.utils.dock.tabs.ExecutionContext;

/**
 * An instance does nothing until create or createMenuBar runs: menuBar and schemaMenu stay null
 * before that, and every update method relies on them.
 */
public class ShellMenu {

    final AppWindow appWindow;
    /**
     * One table for the whole bar: every bindWidgetAccelerator call here, plus ShellProvider and
     * ViewMenu, registers its accelerator in it, and getShortcutTable exposes it to other code.
     */
    private final ShortcutTable shortcutTable = new ShortcutTable();
    /**
     * Read when an item is clicked, not when the menu is built, both by the lambdas and through
     * the this::getTab supplier given to the builders, so setTab retargets every handler without a
     * rebuild.
     */
    ExecutionContext tab;

    /**
     * The SWT.BAR menu that owns every top-level cascade; refreshMenus disposes its items and
     * rebuilds in place rather than making a new bar.
     */
    private Menu menuBar;
    private final boolean readOnly;
    /**
     * Set only after the first build, so the Cocoa application menu is installed once and later
     * rebuilds skip it.
     */
    private boolean macMenuInstalled;
    /**
     * Edition in force when the menus were last built; refreshMenus compares it with the current
     * edition to decide whether to rebuild.
     */
    private Edition licenseState;
    /**
     * These item fields are null whenever the builder's feature check failed, so every later
     * update goes through SwtUtils helpers rather than calling the item directly.
     */
    private app.utils.gui.ActionMenuItem openIntelliShellItem;
    private app.utils.gui.ActionMenuItem openSqlItem;
    private app.utils.gui.ActionMenuItem openTasksItem;
    private app.utils.gui.ActionMenuItem loadMenuItem;
    private app.utils.gui.ActionMenuItem saveMenuItem;
    private app.utils.gui.ActionMenuItem loadQueryItem;
    private app.utils.gui.ActionMenuItem saveQueryItem;
    private app.utils.gui.ActionMenuItem saveQueryAsItem;
    private app.utils.gui.ActionMenuItem loadFileItem;
    private app.utils.gui.ActionMenuItem saveFileItem;
    private app.utils.gui.ActionMenuItem saveFileAsItem;
    private app.utils.gui.ActionMenuItem loadTaskItem;
    private app.utils.gui.ActionMenuItem saveTaskItem;
    private app.utils.gui.ActionMenuItem saveTaskAsItem;
    app.utils.gui.ActionMenuItem openCollectionTabItem;
    app.utils.gui.ActionMenuItem openAggregationItem;
    app.utils.gui.ActionMenuItem openMapReduceItem;
    app.utils.gui.ActionMenuItem searchInItem;
    ActionMenuItem visualQueryBuilderItem;
    ActionMenuItem aiHelperItem;
    app.utils.gui.ActionMenuItem serverStatusChartsItem;
    app.utils.gui.ActionMenuItem serverStatusItem;
    app.utils.gui.ActionMenuItem serverBuildInfoItem;
    private app.utils.gui.ActionMenuItem quickstartItem;

    public ExecutionContext getTab() {
        return tab;
    }

    /**
     * Three states for the File menu's server items: null means not laid out since the last build,
     * false means flat push items, and true means one cascade per action with a submenu per
     * server.
     */
    private Boolean collectionSubmenusShown = null;
    /**
     * Source tag passed to telemetry, for example when the validator editor is opened from this
     * menu.
     */
    protected static final String MENU_ID = "shellMenu";

    app.utils.gui.ActionMenuItem exportItem;
    app.utils.gui.ActionMenuItem importItem;
    private app.utils.gui.ActionMenuItem copyCollectionItem;

    app.utils.gui.ActionMenuItem addIndexItem;
    app.utils.gui.ActionMenuItem addValidatorItem;
    app.utils.gui.ActionMenuItem addViewItem;
    /**
     * Builders for the delegated top-level menus, recreated on every buildMenus; the field names
     * are kept as they stand and do not match the types they hold.
     */
    private ShellProvider shortcutMenu;
    private GridFsMenuBuilder exportMenu;
    private DocumentMenuController indexMenu;
    private DatabaseMenu viewMenu;
    private ViewMenu schemaMenu;

    /**
     * @param tab The Shell tab.
     */
    public ShellMenu(AppWindow appWindow, ExecutionContext tab) {
        // Passes readOnly as false, which leaves the Connect item disabled and always produces an
        // Exit item, because the Mac application-menu branch requires readOnly to be true.
        this(appWindow, tab, false);
    }

    /**
     * @param tab The Shell tab.
     */
    public ShellMenu(AppWindow appWindow, ExecutionContext tab, boolean readOnly) {
        // The constructor only stores references; no widget exists until createMenuBar is called.
        this.tab = tab;
        this.appWindow = appWindow;
        this.readOnly = readOnly;
    }

    public void createMenuBar(Shell parent) {
        // Menus must be built before setMenuBar so the shell receives a complete bar.
        menuBar = new Menu(parent, SWT.BAR);
        buildMenus();
        parent.setMenuBar(menuBar);
        // Set after buildMenus, so during the first build buildExitItem still sees false and
        // installs the Mac handlers; a rebuild through refreshMenus sees true and skips them.
        macMenuInstalled = true;
    }

    public void create() {
        // Convenience entry point that uses the tab's shell as the parent.
        createMenuBar(tab.getShell());
    }

    public void refreshMenus() {
        // Nothing happens while the window is still initialising or after the bar is disposed.
        if (!menuBar.isDisposed() && !appWindow.isInitialising()) {
            // A rebuild happens only when the old or the new edition is FREE and the two differ.
            // For example, FREE to a paid edition rebuilds, while a change between two non-FREE
            // editions returns, and so does an unchanged edition.
            if (
                !(licenseState == Edition.FREE || AppInfo.getInstance().getEdition() == Edition.FREE)
                    || licenseState == AppInfo.getInstance().getEdition()
            ) {
                return; // nothing to refresh
            }
            // Disposing the top-level items removes their cascades; getItems returns a fresh
            // array, so disposing while iterating is fine.
            for (org.eclipse.swt.widgets.MenuItem item : menuBar.getItems()) {
                item.dispose();
            }
            // The rebuilt File menu has fresh server items with no listeners, so the state must
            // return to null for the next updateConnectionItems call to attach them.
            collectionSubmenusShown = null;
            buildMenus();
        }
    }

    private void buildMenus() {
        // Recorded first so refreshMenus compares against the edition these menus were built for.
        licenseState = AppInfo.getInstance().getEdition();
        buildFileMenu();
        // SWT appends items, so the order of these calls is the left-to-right order of the menus
        // on the bar. Each builder gets the shared menuBar and a supplier for the current tab.
        shortcutMenu = new ShellProvider(appWindow, menuBar, this::getTab, shortcutTable);
        shortcutMenu.buildItems();
        viewMenu = new DatabaseMenu(appWindow, menuBar, this::getTab, this::hasTab);
        viewMenu.populate();
        buildCollectionMenu();
        buildIndexMenu();
        indexMenu = new DocumentMenuController(appWindow, menuBar, this::getTab);
        indexMenu.attachDocumentMenu();
        exportMenu = new GridFsMenuBuilder(appWindow, menuBar, this::getTab, this::hasTab);
        exportMenu.addGridFsMenu();
        schemaMenu = new ViewMenu(appWindow, menuBar, this::getTab, shortcutTable);
        schemaMenu.createMenu();
        buildHelpMenu();
        // Must run last so it sees the separators and empty submenus left by every builder above.
        pruneEmptyMenus();
    }

    void buildFileMenu() {
        // Items are added in display order; separators divide the connect, open, load/save and
        // server groups.
        Menu fileMenu = MenuBuilder.createSubMenu(menuBar, "&File");
        buildConnectItem(readOnly, fileMenu);
        MenuUtil.addSeparatorIfNeeded(fileMenu);

        // Kept local and passed with sqlConnectionItem to FileMenuListener, which receives the
        // items it needs instead of reading fields.
        ActionMenuItem addDbItem = MenuBuilder.createItem(fileMenu, "&Add Database...", appWindow::addDatabase, SWT.PUSH);
        MenuUtil.addSeparatorIfNeeded(fileMenu);
        openIntelliShellItem = buildIntelliShellItem(fileMenu);
        openSqlItem = buildOpenSqlItem(fileMenu);
        openTasksItem = buildOpenTasksItem(fileMenu);
        searchInItem = buildSearchInItem(fileMenu);

        ActionMenuItem sqlConnectionItem = buildSqlConnectionsItem(fileMenu);
        MenuUtil.addSeparatorIfNeeded(fileMenu);
        loadMenuItem = buildLoadMenu(fileMenu);
        saveMenuItem = buildSaveMenu(fileMenu);

        MenuUtil.addSeparatorIfNeeded(fileMenu);
        // With the feature off the field is set to null, so both server layout methods skip the
        // charts entry.
        if (AppInfo.hasFeature(AppFeature.SERVER_STATUS_CHARTS)) {
            serverStatusChartsItem = new ActionMenuItem(fileMenu, SWT.PUSH);
            serverStatusChartsItem.setText("Server Status &Charts");
        } else {
            serverStatusChartsItem = null; // or it shows up when building submenu
        }
        // These push items get no selection listener here; addServerItems or addServerSubmenus
        // recreates them and attaches the listeners.
        serverStatusItem = new ActionMenuItem(fileMenu, SWT.PUSH);
        serverStatusItem.setText("Server Stat&us");
        serverBuildInfoItem = new ActionMenuItem(fileMenu, SWT.PUSH);
        serverBuildInfoItem.setText("Server &Build Info");
        buildExitItem(readOnly, fileMenu);

        // The listener is given this object and the File menu, so it can update the menu's items
        // when it fires.
        fileMenu.addMenuListener(new FileMenuListener(this, addDbItem, fileMenu, sqlConnectionItem));
    }

    void updateConnectionItems(Menu menu, ConnectionTreeView connectionView) {
        // Tree items carry their TreeNode as widget data; only the first selected node is used,
        // and with nothing selected node stays null, the server list is empty and the count is 0.
        Object[] selection = Arrays.stream(connectionView.getSelection()).map(Widget::getData).toArray();
        TreeNode node = null;
        if (selection.length > 0) {
            node = (TreeNode) selection[0];
        }

        // Only the ServerAddress2 children of the selected node's connection count as servers.
        // Other child node types are filtered out before counting.
        final List servers = node == null ? Collections.emptyList() : (List) node.getConnection().getServers().stream()
            .filter(n -> n instanceof ServerAddress2)
            .collect(Collectors.toList());
        // The count alone picks the layout; the list is only used when submenus are built.
        final int serverCount = servers.size();

        // True only while per-server submenus are shown; null and false both read as false here.
        boolean hasMoreThanOneServer = Boolean.TRUE.equals(collectionSubmenusShown);

        // Worked trace: on the first call after a build the state is null; with one server the
        // else branch runs addServerItems and sets false. If three servers are then selected,
        // false with count 3 switches to submenus. Selecting another three-server connection
        // changes nothing, and returning to one server rebuilds the flat items.
        if (!hasMoreThanOneServer && serverCount > 1) {
            addServerSubmenus(menu, servers);
        } else if (collectionSubmenusShown == null || (hasMoreThanOneServer && serverCount <= 1)) {
            addServerItems(menu);
        }
    }

    private void addServerItems(Menu menu) {
        // Recorded before the items are rebuilt, so the state matches the new layout.
        collectionSubmenusShown = false;
        // The charts item is null when its feature is off, so only the two other items are always
        // rebuilt.
        if (!SwtUtils.isWidgetDisposedOrNull(serverStatusChartsItem)) {
            // Recreating as PUSH replaces a cascade from the submenu layout, and on the first call
            // gives the plain item its listener.
            serverStatusChartsItem = recreateItem(menu, serverStatusChartsItem, SWT.PUSH);
            serverStatusChartsItem.addSelectionListener(new AppWindowOwnerListener(this));
        }
        serverStatusItem = recreateItem(menu, serverStatusItem, SWT.PUSH);
        serverStatusItem.addSelectionListener(new ActionSelectionListener(this));
        serverBuildInfoItem = recreateItem(menu, serverBuildInfoItem, SWT.PUSH);
        serverBuildInfoItem.addSelectionListener(new ViewTheme(this));
    }

    /**
     * Builds one cascade per action, each with a submenu that lists every server by host and port.
     */
    private void addServerSubmenus(Menu menu, List servers) {
        collectionSubmenusShown = true;
        Menu statusChartsSubMenu = null;
        if (!SwtUtils.isWidgetDisposedOrNull(serverStatusChartsItem)) {
            serverStatusChartsItem = recreateItem(menu, serverStatusChartsItem, SWT.CASCADE);
            // The submenu's parent is the cascade item itself, which is how SWT creates a
            // drop-down for a cascade.
            statusChartsSubMenu = new Menu(serverStatusChartsItem);
            serverStatusChartsItem.setMenu(statusChartsSubMenu);
        }
        serverStatusItem = recreateItem(menu, serverStatusItem, SWT.CASCADE);
        Menu serverStatusSubMenu = new Menu(serverStatusItem);
        serverStatusItem.setMenu(serverStatusSubMenu);

        serverBuildInfoItem = recreateItem(menu, serverBuildInfoItem, SWT.CASCADE);
        Menu serverBuildInfoSubMenu = new Menu(serverBuildInfoItem);
        serverBuildInfoItem.setMenu(serverBuildInfoSubMenu);

        // The list was filtered on ServerAddress2. The cast to ServerAddress2 is unchecked, so an
        // element of another type fails here with a ClassCastException.
        for (ServerAddress2 server : (List<ServerAddress2>) servers) {
            // Null when the charts item is absent, so chart entries are added only when that
            // feature exists.
            if (statusChartsSubMenu != null) {
                MenuItem serverStatusChartItem = new MenuItem(statusChartsSubMenu, SWT.PUSH);
                // Labelled with the server's host and port, and its listener is bound to that
                // server object.
                serverStatusChartItem.setText(server.getHostPort());
                serverStatusChartItem.addSelectionListener(new ConnectionActionListener(this, server));
            }

            MenuItem serverStatusSubMenuItem = new MenuItem(serverStatusSubMenu, SWT.PUSH);
            serverStatusSubMenuItem.setText(server.getHostPort());
            serverStatusSubMenuItem.addSelectionListener(new ConnectionSelectListener(this, server));

            MenuItem serverBuildSubMenuItem = new MenuItem(serverBuildInfoSubMenu, SWT.PUSH);
            serverBuildSubMenuItem.setText(server.getHostPort());
            serverBuildSubMenuItem.addSelectionListener(new OpenConnectionEditorListener(this, server));
        }
    }

    private ActionMenuItem recreateItem(Menu menu, ActionMenuItem item, int swtType) {
        // The position is captured first so the replacement lands in the same slot; the example
        // 0-based index 5 stays 5 after the dispose shifts later items up.
        int idx = Arrays.asList(menu.getItems()).indexOf(item);
        String text = item.getText();
        // SWT cannot change an item's style between PUSH and CASCADE, hence dispose and recreate.
        item.dispose();
        ActionMenuItem newItem = new ActionMenuItem(menu, swtType, idx);
        // Only the text is carried over, so callers attach a fresh selection listener to the
        // returned item.
        newItem.setText(text);
        return newItem;
    }

    void buildCollectionMenu() {
        // Items are grouped into open, dialog, builder, export, index, statistics and management
        // sections divided by separators.
        Menu collectionMenu = MenuBuilder.createSubMenu(menuBar, "Co&llection");
        openCollectionTabItem = buildOpenCollectionTabItem(collectionMenu);
        openAggregationItem = buildAggregationItem(collectionMenu);
        openMapReduceItem = buildMapReduceItem(collectionMenu);

        MenuUtil.addSeparatorIfNeeded(collectionMenu);
        // The action bundles are kept so the menu listener can reach these items later.
        DialogActions dialogActions = buildDialogActions(collectionMenu);

        MenuUtil.addSeparatorIfNeeded(collectionMenu);
        visualQueryBuilderItem = buildVisualQueryBuilderItem(collectionMenu);
        aiHelperItem = buildAiHelperItem(collectionMenu);
        MenuUtil.addSeparatorIfNeeded(collectionMenu);
        buildExportActions(collectionMenu);

        MenuUtil.addSeparatorIfNeeded(collectionMenu);
        buildIndexActions(collectionMenu);

        MenuUtil.addSeparatorIfNeeded(collectionMenu);
        StatisticsActions statisticsActions = buildStatisticsActions(collectionMenu);

        MenuUtil.addSeparatorIfNeeded(collectionMenu);
        CollectionActions collectionActions = buildCollectionActions(collectionMenu);

        // The listener receives the three bundles and the menu, so it can update those items when
        // it fires.
        collectionMenu.addMenuListener(
            new CollectionMenuListener(this, dialogActions, statisticsActions, collectionActions, collectionMenu)
        );
    }

    protected void updateCopyItem(
        OptionFlags connectionFlags,
        OptionFlags connectionFlags2,
        boolean enabled,
        OptionFlags connectionFlags3
    ) {
        // The first two flag sets take priority: if either has a selection, the label uses the
        // word Collection, pluralised through selectForm from the first set's singleSelection.
        // Only when neither does is the third set checked for views. With no selection at all the
        // item is reset to its default text and disabled.
        if (connectionFlags.hasSelection || connectionFlags2.hasSelection) {
            SwtUtils.setMenuItemText(
                copyCollectionItem,
                "Cop&y " + TextUtils2.selectForm("Collection", !connectionFlags.singleSelection)
            );
            SwtUtils.setMenuItemEnabled(copyCollectionItem, enabled);
        } else if (connectionFlags3.hasSelection) {
            SwtUtils.setMenuItemText(
                copyCollectionItem,
                "Cop&y " + TextUtils2.selectForm("View", !connectionFlags3.singleSelection)
            );
            SwtUtils.setMenuItemEnabled(copyCollectionItem, enabled);
        } else {
            SwtUtils.setMenuItemText(copyCollectionItem, "Cop&y Collection");
            SwtUtils.setMenuItemEnabled(copyCollectionItem, false);
        }
        // Applied after every text change, so the copy shortcut is set again each time the item is
        // updated.
        ShortcutBinder.setMenuAccelerator(copyCollectionItem, ShortcutAction2.MAIN_MENU_COLLECTION_COPY);
    }

    private void updateOpenTabItem(
        OptionFlags connectionFlags,
        OptionFlags connectionFlags2,
        OptionFlags connectionFlags3,
        boolean enabled
    ) {
        // The first flag set gives the View label; every other case shows the Collection label.
        if (connectionFlags.canOpen) {
            SwtUtils.setMenuItemText(openCollectionTabItem, "&Open View Tab");
        } else if (connectionFlags2.canOpen || connectionFlags3.canOpen) {
            SwtUtils.setMenuItemText(openCollectionTabItem, "&Open Collection Tab");
        } else {
            SwtUtils.setMenuItemText(openCollectionTabItem, "&Open Collection Tab");
        }
        // Enablement is computed separately by canOpenAny from the passed flag and all three flag
        // sets, so it does not follow the chosen label.
        SwtUtils.setMenuItemEnabled(openCollectionTabItem, MenuBuilder.canOpenAny(enabled, connectionFlags, connectionFlags2, connectionFlags3));

    }

    @NotNull
    private CollectionActions buildCollectionActions(Menu collectionMenu) {
        // These act on the current selection through appWindow when clicked; they are bundled for
        // the collection menu listener.
        ActionMenuItem renameCollection = MenuBuilder.createItem(collectionMenu, "Rena&me Collection...", appWindow::renameSelectedCollection, SWT.PUSH);
        ActionMenuItem duplicateCollection = MenuBuilder.createItem(collectionMenu, "D&uplicate Collection", appWindow::copySelectedCollection, SWT.PUSH);
        ActionMenuItem clearCollection = MenuBuilder.createItem(collectionMenu, "C&lear Collection", appWindow::clearSelectedCollections, SWT.PUSH);
        ActionMenuItem dropCollection = MenuBuilder.createItem(collectionMenu, "D&rop Collection", appWindow::deleteSelectedItems, SWT.PUSH);
        return new CollectionActions(renameCollection, duplicateCollection, clearCollection, dropCollection);
    }

    @NotNull
    private StatisticsActions buildStatisticsActions(Menu collectionMenu) {
        // The profiler item is given a telemetry callback for this menu as its source.
        ActionMenuItem showQueryProfilerCollection = MenuBuilder.createQueryProfilerItem(collectionMenu, TelemetryLogger.INSTANCE::logQueryProfilerFromShellMenuCollection);
        ActionMenuItem showCollectionStats = MenuBuilder.createItem(collectionMenu, "S&how Collection Statistics", appWindow::openCollectionStats, SWT.PUSH);
        // buildFeatureItem returns null when the task type's feature is unlicensed, so
        // maskCollection and reschema may be null inside the bundle.
        app.utils.gui.ActionMenuItem maskCollection = buildFeatureItem(collectionMenu, "&Mask Collection/View", GuiIcon.DataMasking, TaskType.DATA_MASKING);

        ActionMenuItem analyzeSchema = buildAnalyzeSchemaItem(collectionMenu);
        app.utils.gui.ActionMenuItem reschema = buildFeatureItem(collectionMenu, "Reschema...", GuiIcon.Reschema, TaskType.RESCHEMA);

        ActionMenuItem compareTo = buildCompareItem(collectionMenu);
        return new StatisticsActions(showQueryProfilerCollection, showCollectionStats, maskCollection, analyzeSchema, reschema, compareTo);
    }

    @NotNull
    private DialogActions buildDialogActions(Menu collectionMenu) {
        ActionMenuItem insertDocumentItem = buildInsertDocumentItem(collectionMenu);
        // The document view is looked up for the current tab at click time; without one the click
        // does nothing.
        ActionMenuItem updateDocumentItem = MenuBuilder.createItem(collectionMenu, "Update Dialog...", () -> {
            final DocumentViewBase currentView = appWindow.getDocumentView(tab);
            if (currentView != null) {
                currentView.openUpdateDialog(false);
            }
        }, SWT.PUSH);
        ActionMenuItem deleteDocumentItem = MenuBuilder.createItem(collectionMenu, "Delete Dialog...", () -> {
            final DocumentViewBase currentView = appWindow.getDocumentView(tab);
            if (currentView != null) {
                currentView.openDeleteDialog(false);
            }
        }, SWT.PUSH);
        return new DialogActions(insertDocumentItem, updateDocumentItem, deleteDocumentItem);
    }

    private void buildIndexActions(Menu collectionMenu) {
        // Add Index is always created, while the validator and view items depend on
        // createItemIfPermitted and may be null.
        addIndexItem = MenuBuilder.createItem(collectionMenu, "Add &Index...", appWindow::addIndex, SWT.PUSH);

        addValidatorItem = MenuBuilder.createItemIfPermitted(collectionMenu, "Add / Edit &Validator...", AppFeature.ADD_EDIT_VALIDATORS, () -> {
            // Telemetry is logged before the editor opens, tagged with MENU_ID.
            TelemetryLogger.INSTANCE.logValidatorOpen(MENU_ID);
            appWindow.editValidator();
        });
        addViewItem = MenuBuilder.createItemIfPermitted(collectionMenu, "Add Vie&w Here...", AppFeature.AGGREGATION_EDITOR, () -> appWindow.getResultsView().openItem());
    }

    private void buildExportActions(Menu collectionMenu) {
        // Export works on the results view selection; import targets the tab's active folder when
        // clicked.
        exportItem = MenuBuilder.createItem(collectionMenu, "&Export...", () -> appWindow.getResultsView().exportSelected(), SWT.PUSH);
        importItem = MenuBuilder.createItem(collectionMenu, "&Import...", () -> appWindow.runImport(tab.getActiveFolder()), SWT.PUSH);
        // copyCollectionItem is null when the copy feature is not permitted; updateCopyItem then
        // gets that null.
        copyCollectionItem = MenuBuilder.createItemIfPermitted(collectionMenu, "Cop&y Collection", AppFeature.COPY_CONNECTION_TREE_ITEMS, () -> appWindow.getResultsView().copySelected());
    }

    void buildIndexMenu() {
        // The six items are created unconditionally except copy, which depends on a permission.
        Menu indexMenu = MenuBuilder.createSubMenu(menuBar, "&Index");
        ActionMenuItem editIndexItem = MenuBuilder.createItem(indexMenu, "&Edit Index...", appWindow::editSelectedIndex, SWT.PUSH);
        ActionMenuItem viewDetailItem = MenuBuilder.createItem(indexMenu, "&View details", appWindow::viewSelectedIndexDetails, SWT.PUSH);
        ActionMenuItem copyIndexItem = MenuBuilder.createItemIfPermitted(indexMenu, "Cop&y Index", AppFeature.COPY_CONNECTION_TREE_ITEMS, () -> appWindow.getResultsView().copyIndexes());
        ActionMenuItem dropIndexItem = MenuBuilder.createItem(indexMenu, "&Drop Index", () -> appWindow.dropSelectedIndexes(), SWT.PUSH);
        ActionMenuItem hideIndexItem = MenuBuilder.createItem(indexMenu, "&Hide Index", () -> appWindow.setIndexHidden(true), SWT.PUSH);
        ActionMenuItem unhideIndexItem = MenuBuilder.createItem(indexMenu, "&UnHide Index", () -> appWindow.setIndexHidden(false), SWT.PUSH);

        // The listener gets every index item, copyIndexItem possibly null.
        indexMenu.addMenuListener(new IndexMenuListener(this, editIndexItem, viewDetailItem, copyIndexItem, dropIndexItem, hideIndexItem, unhideIndexItem));
    }


    void buildHelpMenu() {
        Menu helpMenu = MenuBuilder.createSubMenu(menuBar, "&Help");
        // In ROBO mode the license, What's New and tutorial and documentation entries are left
        // out.
        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuBuilder.createItem(helpMenu, "My &License", () -> DialogLauncher.showPreferences(tab.getShell(), SettingsCategory2.PROFILE_AND_LICENSE), SWT.PUSH);
        }
        if (AppInfo.getInstance().isEvaluation()) {
        }
        // About is only offered off the Mac, where the Cocoa application menu installed in
        // buildExitItem supplies its own handlers.
        if (!Platform2.isMac()) {
            MenuUtil.addSeparatorIfNeeded(helpMenu);
            MenuBuilder.createItem(helpMenu, "&About...", () -> appWindow.openDialog(tab.getShell()), SWT.PUSH);
        }
        MenuUtil.addSeparatorIfNeeded(helpMenu);
        // The click goes through the AppWindow singleton rather than the appWindow field.
        quickstartItem = MenuBuilder.createItem(helpMenu, "Quickstart", () -> AppWindow.getInstance().showQuickstart(true), SWT.PUSH);
        // Called right after creation so the initial enabled state follows the welcome-page
        // preference.
        updateQuickstartItem();
        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuBuilder.createItem(helpMenu, "What's New", () -> WhatsNewLauncher.openWhatsNew(tab.getActiveFolder()), SWT.PUSH);
        }
        // Always added; buildCheckUpdatesItem disables it for ROBO licenses or when a policy
        // forbids manual updates.
        buildCheckUpdatesItem(helpMenu);
        // The support and feedback links appear only for users in toolbar group B of the
        // GlobalToolbar experiment.
        if (AppProperties.getInstance().getToolbarGroup(Experiment.GlobalToolbar).equals("B")) {
            MenuUtil.addSeparatorIfNeeded(helpMenu);
            buildHelpLinkItem(helpMenu, "Contact Support", DocLinks.helpMenuTechnicalSupport);
            buildHelpLinkItem(helpMenu, "Submit a Feature Request", DocLinks.helpMenuFeatureRequest);
            buildHelpLinkItem(helpMenu, "Submit Feedback", DocLinks.helpMenuGetInTouch);
        }
        // Separators are placed before the tutorials group and before the setup guides, so those
        // groups stay visually apart.
        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuUtil.addSeparatorIfNeeded(helpMenu);
            buildTutorialsMenu(helpMenu);
            buildHelpLinkItem(helpMenu, "Knowledge Base", DocLinks.knowledgeBaseLink);
            MenuUtil.addSeparatorIfNeeded(helpMenu);
            buildHelpLinkItem(helpMenu, "How to Set Up Your Datawell Licenses", DocLinks.licenseSetupHelp);
            buildHelpLinkItem(helpMenu, "Getting Started with " + AppInfo.getName(), DocLinks.gettingStartedLink);
            buildHelpLinkItem(helpMenu, "How to Query MongoDB with SQL", DocLinks.sqlQueryLink);
            buildHelpLinkItem(helpMenu, "Migration From SQL", DocLinks.sqlToMongoMigration);
        }
    }

    /**
     * Removes trailing separators and then any empty menus.
     */
    public void pruneEmptyMenus() {
        // Only one trailing separator per menu is removed. For example, a Help menu holding just
        // one separator loses it, its count drops to 0, and its cascade is disposed from the bar.
        for (org.eclipse.swt.widgets.MenuItem item : menuBar.getItems()) {
            if ((item.getStyle() & SWT.CASCADE) != 0) {
                Menu submenu = item.getMenu();
                if (submenu.getItemCount() != 0) {
                    // prune last item if a separator
                    org.eclipse.swt.widgets.MenuItem lastItem = submenu.getItem(submenu.getItemCount() - 1);
                    if ((lastItem.getStyle() & SWT.SEPARATOR) != 0) {
                        lastItem.dispose();
                    }
                }
                // Checked again after the separator removal, so a menu that held only a separator
                // is removed as well.
                if (submenu.getItemCount() == 0) {
                    item.dispose();
                }
            }
        }
    }

    /** Settings changed: the Quickstart item follows the welcome-page preference. */
    public void refresh() {
        updateQuickstartItem();
    }

    /** Same as applyMenuState (the connection tree's name for it). */
    public void applyOptions(DataOptions data) {
        applyMenuState(data);
    }

    /**
     * A query tab reports whether its Result tab (rather than Query Code) is shown: the view mode
     * items (tree/table/JSON) only apply to the result documents.
     */
    public void setResultsActive(boolean active) {
        // Delegates to the ViewMenu built in buildMenus, so it must not run before the menus
        // exist.
        getSchemaMenu().setViewModeItemsEnabled(active);
    }

    /** Refreshing the view only makes sense while the result documents are shown. */
    public void setResultsSelected(boolean selected) {
        getSchemaMenu().setRefreshViewEnabled(selected);
    }

    public void updateQuickstartItem() {
        // Skips when the item is null or already disposed, for example before the Help menu
        // exists.
        if (SwtUtils.isWidgetDisposedOrNull(quickstartItem)) {
            return;
        }
        // The preference is read fresh on each call; the tooltip explains why the item is
        // disabled.
        quickstartItem.setEnabled(AppProperties.getInstance().isWelcomePageEnabled());
        if (!quickstartItem.getEnabled()) {
            quickstartItem.setToolTipText("Disabled in Preferences");
        }
    }

    /**
     * @param data Information on the current item selection.
     */
    public void applyMenuState(DataOptions data) {
        // Each DataOptions field is passed to the setter named here; the setters below show which
        // item each one actually toggles.
        setServerStatusEnabled(data.openCollectionTab);
        setServerBuildInfoEnabled(data.openAggregation);
        setLoadMenuEnabled(data.openIntelliShell);
        setOpenCollectionTabEnabled(data.openMapReduce);
        setAggregationEnabled(data.visualQueryBuilder);
        setOpenTasksEnabled(data.aiHelper);

        // History is enabled when the history flag or any of the IntelliShell, SQL or aggregation
        // flags is set.
        getSchemaMenu().setHistoryEnabled(data.history || data.openIntelliShell || data.openSql || data.openAggregation);
        getSchemaMenu().setRefreshViewEnabled(data.refreshView);
        // Order matters: this first sets both Load and Save cascades, then setLoadQueryEnabled and
        // setLoadQueryLabels may switch Load back on. For a plain query tab, fileEditor,
        // queryEditor, scriptEditor and taskEditor are false, so both cascades go off, and
        // queryTab then re-enables Load.
        setLoadSaveEnabled(data.fileEditor || data.queryEditor || data.scriptEditor || data.taskEditor);
        setSaveFileEnabled(data.fileEditor);
        setSaveQueryLabels(data.queryEditor || data.scriptEditor, data.scriptEditor);
        // Load file follows the file editor, query tab and script tab flags.
        setLoadQueryEnabled(data.fileEditor || data.queryTab || data.scriptTab);
        // The second argument switches the label to script wording for both the script editor and
        // the script tab.
        setLoadQueryLabels(data.queryEditor || data.scriptEditor || data.queryTab || data.scriptTab, data.scriptEditor || data.scriptTab);
        setVisualQueryBuilderEnabled(data.taskEditor);
        getSchemaMenu().setViewModeItemsEnabled(data.viewMode);
    }

    /**
     * @param val Enabled state.
     */
    public void setServerStatusEnabled(boolean val) {
        // Each of these setters toggles exactly the field it passes, which may be null when its
        // feature was not built.
        SwtUtils.setMenuItemEnabled(openCollectionTabItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setServerBuildInfoEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(openAggregationItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setLoadMenuEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(openIntelliShellItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setSaveMenuEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(openSqlItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setIntelliShellEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(openTasksItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setOpenCollectionTabEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(openMapReduceItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setAggregationEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(visualQueryBuilderItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setOpenTasksEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(aiHelperItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setLoadSaveEnabled(boolean val) {
        // Toggles both the Load and Save cascades, so their submenus open or close together.
        SwtUtils.setMenuItemEnabled(loadMenuItem, val);
        SwtUtils.setMenuItemEnabled(saveMenuItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setSaveFileEnabled(boolean val) {
        SwtUtils.setMenuItemEnabled(saveFileItem, val);
        SwtUtils.setMenuItemEnabled(saveFileAsItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setLoadQueryEnabled(boolean val) {
        // Only ever turns the Load cascade on, never off, so a disabled file item cannot switch
        // off a cascade that query or task items need.
        if (val) {
            SwtUtils.setMenuItemEnabled(loadMenuItem, true);
        }
        SwtUtils.setMenuItemEnabled(loadFileItem, val);
    }

    /**
     * @param val Enabled state.
     */
    public void setSaveQueryLabels(boolean val, boolean isIntelliShell) {
        SwtUtils.setMenuItemEnabled(saveQueryItem, val);
        SwtUtils.setMenuItemEnabled(saveQueryAsItem, val);
        // The label follows isIntelliShell independently of val, so a disabled item still shows
        // the right wording.
        SwtUtils.setMenuItemText(saveQueryItem, isIntelliShell ? "&Save script" : "&Save query");
        SwtUtils.setMenuItemText(saveQueryAsItem, isIntelliShell ? "Save script &as" : "Save query &as");
    }

    /**
     * @param fromShell  Enabled state for File Load menu item.
     * @param fromScript Text for File Load submenu.
     */
    public void setLoadQueryLabels(boolean fromShell, boolean fromScript) {
        // Like setLoadQueryEnabled, true also enables the Load cascade, while false leaves it
        // unchanged.
        if (fromShell) {
            SwtUtils.setMenuItemEnabled(loadMenuItem, true);
        }
        SwtUtils.setMenuItemEnabled(loadQueryItem, fromShell);
        SwtUtils.setMenuItemText(loadQueryItem, fromScript ? "&Load script" : "&Load query");
    }

    /**
     * @param flag Enabled state.
     */
    public void setVisualQueryBuilderEnabled(boolean flag) {
        // All three task items share one flag.
        SwtUtils.setMenuItemEnabled(loadTaskItem, flag);
        SwtUtils.setMenuItemEnabled(saveTaskItem, flag);
        SwtUtils.setMenuItemEnabled(saveTaskAsItem, flag);
    }

    public ViewMenu getSchemaMenu() {
        // Null until buildMenus has run; after a rebuild it returns the new ViewMenu.
        return schemaMenu;
    }

    /**
     * @param newTab The created Shell tab.
     */
    public void setTab(ExecutionContext newTab) {
        // No menu is rebuilt; handlers and builder suppliers read the new tab on their next use.
        tab = newTab;
    }

    public boolean hasTab() {
        // A tab that is present but unusable counts as no tab; DatabaseMenu and GridFsMenuBuilder
        // get this check as a supplier.
        return tab != null && tab.isUsable();
    }

    public ShortcutTable getShortcutTable() {
        return shortcutTable;
    }


    protected ActionMenuItem buildConnectItem(boolean readOnly2, Menu parent) {
        // The accelerator is registered in the shared table before the listener is attached.
        ActionMenuItem connectItem = MenuBuilder.createTextItem(parent, "Co&nnect...");
        ShortcutBinder.bindWidgetAccelerator(connectItem, ShortcutAction2.MAIN_MENU_FILE_CONNECT, shortcutTable);
        connectItem.addSelectionListener(new ToggleWindowListener(this));
        // The item is enabled exactly when the readOnly2 argument is true.
        connectItem.setEnabled(readOnly2);
        return connectItem;

    }

    protected ActionMenuItem buildLoadMenu(Menu parentMenu) {
        // The submenu hangs from the cascade, whose image and text identify the Load group.
        final Menu subMenu = new Menu(parentMenu);
        final ActionMenuItem cascade = new ActionMenuItem(parentMenu, SWT.CASCADE);
        cascade.setImage(IconRegistry2.getIcon(GuiIcon.Open));
        cascade.setText("&Load");
        cascade.setMenu(subMenu);

        // Each sub-builder can return null when its feature is missing, so the cascade may hold
        // only Load file.
        loadQueryItem = buildLoadQueryItem(subMenu);
        loadFileItem = buildLoadFileItem(subMenu);
        loadTaskItem = buildLoadTaskItem(subMenu);
        return cascade;
    }

    protected ActionMenuItem buildSaveMenu(Menu parentMenu) {
        // Query, file and task items are separated by separators; pruneEmptyMenus only checks
        // top-level menus, not this submenu.
        final Menu subMenu = new Menu(parentMenu);
        final ActionMenuItem cascade = new ActionMenuItem(parentMenu, SWT.CASCADE);
        cascade.setImage(IconRegistry2.getIcon(GuiIcon.Save));
        cascade.setText("&Save");
        cascade.setMenu(subMenu);

        saveQueryItem = buildSaveQueryItem(subMenu);
        saveQueryAsItem = buildSaveQueryAsItem(subMenu);
        MenuUtil.addSeparatorIfNeeded(subMenu);
        saveFileItem = buildSaveFileItem(subMenu);
        saveFileAsItem = buildSaveFileAsItem(subMenu);
        MenuUtil.addSeparatorIfNeeded(subMenu);
        saveTaskItem = buildSaveTaskItem(subMenu);
        saveTaskAsItem = buildSaveTaskAsItem(subMenu);
        return cascade;
    }

    protected ActionMenuItem buildLoadFileItem(Menu subMenu) {
        // Built with no feature check, so Load file always exists and the Load cascade is never
        // empty.
        final ActionMenuItem loadFileItem = MenuBuilder.createTextItem(subMenu, "&Load file");
        loadFileItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenFile));
        loadFileItem.addSelectionListener(new LoadFileListener(this));
        ShortcutBinder.bindWidgetAccelerator(loadFileItem, ShortcutAction2.MAIN_MENU_FILE_OPEN_FILE, shortcutTable);
        return loadFileItem;
    }

    protected ActionMenuItem buildLoadQueryItem(Menu subMenu) {
        // Returns null without the saved-queries feature; the loadQueryItem field then stays null.
        if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        }
        final ActionMenuItem loadQueryItem = MenuBuilder.createTextItem(subMenu, "&Load query");
        loadQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Open));
        loadQueryItem.addListener(SWT.Selection, e -> {
            // For an IntelliShell script tab, the notification goes to its selected editor rather
            // than the tab. A tab that does not implement SavedQueryLoader makes the click do
            // nothing.
            BaseComposite currentTab = tab.getCurrentComposite();
            if (currentTab instanceof IntelliShellScriptTab) {
                currentTab = ((IntelliShellScriptTab) currentTab).getSelectedEditor();
            }

            if (currentTab instanceof SavedQueryLoader) {
                ((SavedQueryLoader) currentTab).notifyChanged();
            }
        });
        ShortcutBinder.bindWidgetAccelerator(loadQueryItem, ShortcutAction2.MAIN_MENU_QUERY_LOAD_QUERY, shortcutTable);
        return loadQueryItem;
    }

    protected ActionMenuItem buildLoadTaskItem(Menu subMenu) {
        // Returns null without the tasks feature; the same check guards the save task items.
        if (!AppInfo.hasFeature(AppFeature.TASKS)) {
            return null;
        }
        final ActionMenuItem loadTaskItem = MenuBuilder.createTextItem(subMenu, "&Load task");
        loadTaskItem.setImage(IconRegistry2.getIcon(GuiIcon.OpenTask));
        loadTaskItem.addListener(SWT.Selection, e -> {
            // The action is resolved against the active tab when the item is clicked, not when the
            // menu is built. Tabs that do not implement TaskEditorHost ignore it.
            BaseComposite currentTab = tab.getCurrentComposite();
            if (currentTab instanceof TaskEditorHost) {
                ((TaskEditorHost) currentTab).loadTask();
            }
        });
        ShortcutBinder.bindWidgetAccelerator(loadTaskItem, ShortcutAction2.MAIN_MENU_TASK_LOAD_TASK, shortcutTable);
        return loadTaskItem;
    }

    protected ActionMenuItem buildSaveFileItem(Menu subMenu) {
        final ActionMenuItem saveFileItem = MenuBuilder.createTextItem(subMenu, "&Save file");
        saveFileItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsFile));
        // The listener gets this object, so it can reach the current tab when the item is clicked.
        saveFileItem.addSelectionListener(new ExportListener(this));
        ShortcutBinder.bindWidgetAccelerator(saveFileItem, ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE, shortcutTable);
        return saveFileItem;
    }

    protected ActionMenuItem buildSaveFileAsItem(Menu subMenu) {
        final ActionMenuItem saveFileAsItem = MenuBuilder.createTextItem(subMenu, "Save file &as");
        saveFileAsItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsFile));
        saveFileAsItem.addSelectionListener(new ActionSelectionAdapter(this));
        ShortcutBinder.bindWidgetAccelerator(saveFileAsItem, ShortcutAction2.MAIN_MENU_FILE_SAVE_FILE_AS, shortcutTable);
        return saveFileAsItem;
    }

    protected ActionMenuItem buildSaveQueryItem(Menu subMenu) {
        // Like its load counterpart, the click goes to the current tab only if it implements
        // QueryEditorHost.
        if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        }
        final ActionMenuItem saveQueryItem = MenuBuilder.createTextItem(subMenu, "&Save query");
        saveQueryItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
        saveQueryItem.addListener(SWT.Selection, e -> {
            final BaseComposite currentTab = tab.getCurrentComposite();
            if (currentTab instanceof QueryEditorHost) {
                ((QueryEditorHost) currentTab).saveQuery();
            }
        });
        ShortcutBinder.bindWidgetAccelerator(saveQueryItem, ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY, shortcutTable);
        return saveQueryItem;
    }

    protected ActionMenuItem buildSaveQueryAsItem(Menu subMenu) {
        if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        }
        final ActionMenuItem saveAsItem = MenuBuilder.createTextItem(subMenu, "Save query &as");
        saveAsItem.setImage(IconRegistry2.getIcon(GuiIcon.Save));
        saveAsItem.addListener(SWT.Selection, e -> {
            final BaseComposite currentTab = tab.getCurrentComposite();
            if (currentTab instanceof QueryEditorHost) {
                ((QueryEditorHost) currentTab).saveQueryAs();
            }
        });
        ShortcutBinder.bindWidgetAccelerator(saveAsItem, ShortcutAction2.MAIN_MENU_QUERY_SAVE_QUERY_AS, shortcutTable);
        return saveAsItem;
    }

    protected ActionMenuItem buildSaveTaskItem(Menu subMenu) {
        // The tab is resolved at click time; tabs that do not implement TaskEditorHost ignore the
        // click.
        if (!AppInfo.hasFeature(AppFeature.TASKS)) {
            return null;
        }
        final ActionMenuItem saveTaskItem = MenuBuilder.createTextItem(subMenu, "&Save task");
        saveTaskItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsTask));
        saveTaskItem.addListener(SWT.Selection, e -> {
            BaseComposite currentTab = tab.getCurrentComposite();
            if (currentTab instanceof TaskEditorHost) {
                ((TaskEditorHost) currentTab).saveTask();
            }
        });
        ShortcutBinder.bindWidgetAccelerator(saveTaskItem, ShortcutAction2.MAIN_MENU_TASK_SAVE_TASK, shortcutTable);
        return saveTaskItem;
    }

    protected ActionMenuItem buildSaveTaskAsItem(Menu subMenu) {
        if (!AppInfo.hasFeature(AppFeature.TASKS)) {
            return null;
        }

        final ActionMenuItem saveTaskAsItem = MenuBuilder.createTextItem(subMenu, "Save task &as");
        saveTaskAsItem.setImage(IconRegistry2.getIcon(GuiIcon.SaveAsTask));
        saveTaskAsItem.addListener(SWT.Selection, e -> {
            final BaseComposite currentTab = tab.getCurrentComposite();
            if (currentTab instanceof TaskEditorHost) {
                ((TaskEditorHost) currentTab).saveTaskAs();
            }
        });
        ShortcutBinder.bindWidgetAccelerator(saveTaskAsItem, ShortcutAction2.MAIN_MENU_TASK_SAVE_TASK_AS, shortcutTable);
        return saveTaskAsItem;
    }

    private ActionMenuItem buildSearchInItem(Menu subMenu) {
        // Returns null without value search, leaving searchInItem null.
        if (!AppInfo.hasFeature(AppFeature.VALUE_SEARCH)) {
            return null;
        }

        final ActionMenuItem valSearchItem = new ActionMenuItem(subMenu, SWT.PUSH);
        valSearchItem.setText("Search in...");
        ShortcutBinder.bindWidgetAccelerator(valSearchItem, ShortcutAction2.MAIN_MENU_FILE_OPEN_VALUESEARCH, shortcutTable);
        valSearchItem.setImage(IconRegistry2.getIcon(GuiIcon.Search));
        valSearchItem.addSelectionListener(new OpenValueSearchListener(this));
        return valSearchItem;
    }

    private ActionMenuItem buildSqlConnectionsItem(Menu subMenu) {
        // Returns null without the SQL import feature; FileMenuListener then receives a null item.
        if (!AppInfo.hasFeature(AppFeature.SQL_IMPORT)) {
            return null;
        }

        final ActionMenuItem sqlItem = new ActionMenuItem(subMenu, SWT.PUSH);
        sqlItem.setText("Manage S&QL Connections");
        // The connection manager is looked up through the AppWindow singleton when the item is
        // clicked.
        sqlItem.addSelectionListener(
            SelectionListener.widgetSelectedAdapter(e -> AppWindow.getInstance().getConnectionManager().showSqlConnectionsDialog())
        );
        return sqlItem;
    }

    /**
     * On Mac OS, installs the Application menu handlers; otherwise adds an Exit item.
     *
     * @param fileMenu the "File" menu.
     */
    protected void buildExitItem(boolean readOnly, Menu fileMenu) {
        // The Cocoa branch runs only on Mac with readOnly true; otherwise an Exit item is added
        // even on Mac.
        if (Platform2.isMac() && readOnly) {
            // a separate app menu is installed for Mac OS
            if (macMenuInstalled) {
                return;
            }
            final CocoaUIEnhancer uiEnhancer = new CocoaUIEnhancer(getMacAppName());
            final ActivateWindowAction openActionListener = new ActivateWindowAction(this);
            final ActivateShellAction aboutActionListener = new ActivateShellAction(this);
            // The quit handler chain lets each check veto the exit: running operations are checked
            // first, the confirm dialog only runs if session restore is off, and markExiting runs
            // only if nothing vetoed. For example, an active operation sets doit false, so no
            // dialog appears.
            uiEnhancer.install(AppWindow.getShell().getDisplay(), e -> {
                if (e.doit) {
                    e.doit = appWindow.checkRunningOperations();
                }
                if (e.doit && !AppProperties.getInstance().isSessionRestoreEnabled()) {
                    e.doit = ExecutionContext.confirmExit();
                }
                if (e.doit) {
                    appWindow.markExiting();
                }
            }, openActionListener, aboutActionListener);
        } else {
            // Off Mac, or when readOnly is false, a separator and an Exit item with its
            // accelerator close the File menu.
            MenuUtil.addSeparatorIfNeeded(fileMenu);
            final ActionMenuItem exitItem = MenuBuilder.createTextItem(fileMenu, "E&xit");
            ShortcutBinder.bindWidgetAccelerator(exitItem, ShortcutAction2.MAIN_MENU_FILE_EXIT, shortcutTable);
            exitItem.addSelectionListener(new CloseShellListener(this));
        }
    }

    @NotNull
    private static String getMacAppName() {
        // Outside ROBO mode a fixed suffix is appended; for example a name of X becomes X followed
        // by that suffix.
        String appName = AppInfo.getName();
        if (!FeatureFlags.ROBO.isEnabled()) {
            appName += " for MongoDB";
        }
        return appName;
    }

    protected ActionMenuItem buildIntelliShellItem(Menu fileMenu) {
        if (!AppInfo.hasFeature(AppFeature.INTELLISHELL)) {
            return null;
        }
        // buildToolItem sets text, icon and accelerator; the caller only adds the listener.
        final ActionMenuItem intellishellItem = buildToolItem(fileMenu, "Open Inte&lliShell", GuiIcon.IntelliShell, ShortcutAction2.MAIN_MENU_FILE_OPEN_INTELLISHELL);
        intellishellItem.addSelectionListener(new MenuOpenIntelliShellListener(this));
        return intellishellItem;
    }

    protected ActionMenuItem buildOpenTasksItem(Menu fileMenu) {
        if (!AppInfo.hasFeature(AppFeature.TASKS)) {
            return null;
        }
        final ActionMenuItem tasksItem = buildToolItem(fileMenu, "Open &Tasks", GuiIcon.Tasks, ShortcutAction2.MAIN_MENU_FILE_OPEN_TASKS);
        tasksItem.addSelectionListener(new OpenTasksListener(this));
        return tasksItem;
    }

    protected ActionMenuItem buildOpenSqlItem(Menu fileMenu) {
        if (!AppInfo.hasFeature(AppFeature.SQL_QUERY)) {
            return null;
        }
        final ActionMenuItem sqlQueryItem = buildToolItem(fileMenu, "Open S&QL", GuiIcon.SQLQuery, ShortcutAction2.MAIN_MENU_FILE_OPEN_SQL);
        sqlQueryItem.addSelectionListener(new OpenSqlListener(this));
        return sqlQueryItem;
    }

    protected ActionMenuItem buildCompareItem(Menu collectionMenu) {
        // createItemIfPermitted may return null, so the icon is set only when the item exists.
        final ActionMenuItem compareTo = MenuBuilder.createItemIfPermitted(
            collectionMenu,
            "&Compare To...",
            AppFeature.COMPARE_AND_SYNC,
            appWindow::compareSelection
        );
        if (compareTo != null) {
            compareTo.setImage(IconRegistry2.getIcon(GuiIcon.DCS));
        }
        return compareTo;
    }

    protected ActionMenuItem buildAnalyzeSchemaItem(Menu parentMenu) {
        final ActionMenuItem analyzeSchemaItem = MenuBuilder.createItemIfPermitted(
            parentMenu,
            "&Analyze Schema...",
            AppFeature.SCHEMA_EXPLORER,
            appWindow::openSchemaTab
        );
        if (analyzeSchemaItem != null) {
            analyzeSchemaItem.setImage(IconRegistry2.getIcon(GuiIcon.SchemaExplorer));
        }
        return analyzeSchemaItem;
    }

    protected app.utils.gui.ActionMenuItem buildFeatureItem(
        Menu parentMenu,
        String text,
        GuiIcon icon,
        TaskType type
    ) {
        // A task type with no feature always gets an item; one with an unlicensed feature gets
        // none.
        if (type.getAppFeature() != null && !AppInfo.hasFeature(type.getAppFeature())) {
            return null;
        }
        final app.utils.gui.ActionMenuItem featureItem = MenuBuilder.createTextItem(parentMenu, text);
        featureItem.setImage(IconRegistry2.getIcon(icon));
        featureItem.addSelectionListener(new OpenWindowSelectionListener(this, type));
        return featureItem;
    }


    protected ActionMenuItem buildVisualQueryBuilderItem(Menu parent) {
        if (!AppInfo.hasFeature(AppFeature.VISUAL_QUERY_BUILDER)) {
            return null;
        }
        final ActionMenuItem visualQueryBuilderItem = MenuBuilder.createTextItem(parent, "&Show Visual Query Builder");
        ShortcutBinder.bindWidgetAccelerator(visualQueryBuilderItem, ShortcutAction2.MAIN_MENU_COLLECTION_TOGGLE_VQB, shortcutTable);
        // Starts disabled; setAggregationEnabled later toggles it from the DataOptions.
        visualQueryBuilderItem.setEnabled(false);
        visualQueryBuilderItem.addSelectionListener(new ActiveViewActionListener(this));
        return visualQueryBuilderItem;
    }

    protected ActionMenuItem buildAiHelperItem(Menu parent) {
        if (!AppInfo.hasFeature(AppFeature.AI_HELPER)) {
            return null;
        }
        // Two separate gates: the license feature and an administrator policy, and either one
        // removes the item.
        if (PolicyReader.isAiHelperConfigurationDisabled()) {
            return null;
        }
        final ActionMenuItem aiHelperItem = MenuBuilder.createTextItem(parent, "&Show AI Helper");
        ShortcutBinder.bindWidgetAccelerator(aiHelperItem, ShortcutAction2.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER, shortcutTable);
        aiHelperItem.setEnabled(false);
        aiHelperItem.addSelectionListener(new RefreshActiveListener(this));
        return aiHelperItem;
    }

    protected ActionMenuItem buildInsertDocumentItem(Menu insertDocumentMenu) {
        // Resets the current document view at click time; with no view for the tab the click does
        // nothing.
        final ActionMenuItem insertDocumentItem = MenuBuilder.createItem(insertDocumentMenu, "Insert &Document...", () -> {
            final DocumentViewBase currentView = appWindow.getDocumentView(tab);
            if (currentView != null) {
                currentView.onReset();
            }
        }, SWT.PUSH);
        // Starts disabled, to be enabled later through the dialog actions bundle.
        insertDocumentItem.setEnabled(false);
        return insertDocumentItem;
    }


    protected ActionMenuItem buildMapReduceItem(Menu fileOpenMenu) {
        // Returns null without the map-reduce feature, leaving openMapReduceItem null.
        if (!AppInfo.hasFeature(AppFeature.MAP_REDUCE)) {
            return null;
        }
        final ActionMenuItem mapReduceItem = buildToolItem(fileOpenMenu, "Open &Map-Reduce", GuiIcon.MapReduceColor, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
        mapReduceItem.addSelectionListener(new MapReduceSelectionListener(this));
        return mapReduceItem;
    }

    protected ActionMenuItem buildAggregationItem(Menu fileOpenMenu) {
        if (!AppInfo.hasFeature(AppFeature.AGGREGATION_EDITOR)) {
            return null;
        }
        final ActionMenuItem aggregateItem = buildToolItem(fileOpenMenu, "Open &Aggregation Editor", GuiIcon.Aggregation, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
        aggregateItem.addSelectionListener(new AggregationSelectionListener(this));
        return aggregateItem;
    }

    protected ActionMenuItem buildOpenCollectionTabItem(Menu collectionMenu) {
        // Returns null without the collection tab feature, leaving openCollectionTabItem null for
        // the setters that toggle it.
        if (!AppInfo.hasFeature(AppFeature.COLLECTION_TAB)) {
            return null;
        }
        final ActionMenuItem openCollectionTabItem = MenuBuilder.createTextItem(collectionMenu, "&Open Collection Tab");
        ShortcutBinder.bindWidgetAccelerator(openCollectionTabItem, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcutTable);
        ShortcutBinder.bindWidgetAccelerator(openCollectionTabItem, ShortcutAction2.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, shortcutTable);
        openCollectionTabItem.addSelectionListener(new ShellMenuListener(this));
        openCollectionTabItem.setImage(IconRegistry2.getIcon(GuiIcon.Collection));
        return openCollectionTabItem;
    }


    protected MenuItem buildHelpLinkItem(Menu helpMenu, String title, DocLinks compass) {
        // The returned item is typed as MenuItem; the listener opens the given link when clicked.
        final ActionMenuItem item = MenuBuilder.createTextItem(helpMenu, title);
        item.addSelectionListener(new LinkLaunchListener(this, compass));
        return item;
    }

    protected ActionMenuItem buildCheckUpdatesItem(Menu helpMenu) {
        final ActionMenuItem checkUpdatesItem = MenuBuilder.createTextItem(helpMenu, "Check for Updates...");
        checkUpdatesItem.addSelectionListener(new ManualUpdateCheckListener(this, checkUpdatesItem));
        // A ROBO license disables the item and appends an edition note; the listener stays
        // attached but a disabled item does not fire.
        if (AppInfo.getLicense().isRobo()) {
            checkUpdatesItem.setEnabled(false);
            checkUpdatesItem.setText(checkUpdatesItem.getText() + " (not available in this edition)");
        } else if (Boolean.TRUE.equals(PolicyReader.getManualUpdatesDisabled())) {
            checkUpdatesItem.setText(checkUpdatesItem.getText() + " (Disabled by Administrator)");
            checkUpdatesItem.setEnabled(false);
        }
        return checkUpdatesItem;
    }


    private void buildTutorialsMenu(Menu parent) {
        // Five tutorial entries, each opening its tutorial in the tab's active folder looked up
        // when clicked.
        final Menu submenu = new Menu(parent);
        final ActionMenuItem subMenuCascade = new ActionMenuItem(parent, SWT.CASCADE);
        subMenuCascade.setText("In-app tutorials");
        subMenuCascade.setMenu(submenu);

        final ActionMenuItem aggregationTutorialItem = new ActionMenuItem(submenu, SWT.NONE);
        final ActionMenuItem dataMaskingTutorialItem = new ActionMenuItem(submenu, SWT.NONE);
        final ActionMenuItem migrationToSqlTutorialItem = new ActionMenuItem(submenu, SWT.NONE);
        final ActionMenuItem migrationFromSqlTutorialItem = new ActionMenuItem(submenu, SWT.NONE);
        final ActionMenuItem reschemeTutorialItem = new ActionMenuItem(submenu, SWT.NONE);

        aggregationTutorialItem.setText("Aggregation");
        dataMaskingTutorialItem.setText("Data Masking");
        migrationToSqlTutorialItem.setText("Migration to SQL");
        migrationFromSqlTutorialItem.setText("Migration from SQL");
        reschemeTutorialItem.setText("Reschema");

        // The folder is read from the current tab at click time, so the tutorial opens wherever
        // the user is working.
        aggregationTutorialItem.addListener(SWT.Selection, e ->
            TutorialType.AGGREGATION.createInAppTutorialTab(tab.getActiveFolder()));
        dataMaskingTutorialItem.addListener(SWT.Selection, e ->
            TutorialType.DATA_MASKING.createInAppTutorialTab(tab.getActiveFolder()));
        migrationToSqlTutorialItem.addListener(SWT.Selection, e ->
            TutorialType.MIGRATION_TO_SQL.createInAppTutorialTab(tab.getActiveFolder()));
        migrationFromSqlTutorialItem.addListener(SWT.Selection, e ->
            TutorialType.MIGRATION_FROM_SQL.createInAppTutorialTab(tab.getActiveFolder()));
        reschemeTutorialItem.addListener(SWT.Selection, e ->
            TutorialType.RESCHEMA.createInAppTutorialTab(tab.getActiveFolder()));
    }

    @NotNull
    private ActionMenuItem buildToolItem(Menu fileOpenMenu, String itemText, GuiIcon icon, ShortcutAction2 action) {
        // Shared by the open items: the accelerator goes into the shared table, and the caller
        // adds the selection listener.
        final ActionMenuItem item = MenuBuilder.createTextItem(fileOpenMenu, itemText);
        item.setImage(IconRegistry2.getIcon(icon));
        ShortcutBinder.bindWidgetAccelerator(item, action, shortcutTable);
        return item;
    }

}
