/*
 * Lists a server's in-progress operations in a read-only results view and re-queries them by hand
 * or on a timer. Each time onPageRequested starts a load, buildFilterOptions reads the widgets:
 * the database and collection chooser, the per-type toggles, the slow-op threshold, and the
 * own-ops and system-ops switches. The answer comes back through showResult, which drops stale
 * results and, when retention is on, merges in operations that vanished since the previous
 * refresh. Option changes go to AppProperties and into a TaskMonitorTab snapshot built by
 * captureState, which the package constructor reads back. The focused operation can be killed
 * after a confirmation.
 */
package t3.eldanex.gui.currentops;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.database.ConnectionEventListener;
import t3.eldanex.gui.database.DatabaseInfoPanel;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.CurrentOpsOptions;
import app.utils.CursorResult;
import app.utils.connman.Connection3;
import t3.utils.connman.connector.CursorContext;
import t3.utils.connman.version.ServerVersion;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocsViewAction;
import app.utils.docsview.ViewSwitcher;
import app.utils.docsview.QueryKind;
import app.utils.docsview.SearchScope;
import app.utils.docsview.ViewType;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.ProfilerOpType;
import t3.utils.findquery.QueryResultPanel;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * The Current Operations Tab is a database operations monitor.
 * <p>
 * It auto-refreshes.
 */
@SuppressWarnings("UnnecessaryParentheses")
public final class CurrentOpsTab extends QueryResultPanel implements ConnectionEventListener {


    /**
     * Besides naming the tab, this title is handed to the filter panel when a database is removed.
     */
    public static final String CURRENT_OPS_TITLE = "Current Operations";
    public static final String CURRENT_OPS_MENU_TITLE = "Current &Operations";
    /**
     * These sentinel names mean "no specific database or collection". A null name given to the
     * constructor becomes the sentinel, and buildFilterOptions then sends no database or
     * collection. captureState leaves the key out for a sentinel, so a restored tab gets null and
     * the sentinel again.
     */
    private static final String ALL_DATABASES = "<all databases>";
    private static final String ALL_COLLECTIONS = "<all collections>";
    private final AppWindow appWindow;
    /**
     * True until the first load is requested. onPageRequested passes it to loadCurrentOperations
     * and clears it, and a connection change in the filter panel sets it back, so the next load is
     * again flagged as initial.
     */
    private boolean initialLoad = true;
    /**
     * Shared by the panel listeners, captureState and the connection callbacks; it holds the
     * selected connection, database and collection.
     */
    DatabaseInfoPanel filterPanel;

    Button showSysOpsButton;
    private Button showOwnOpsButton;
    Button showSlowOpsButton;
    Combo slowSecondsCombo;
    private Button retainExpiredButton;
    private Combo keepExpiredCombo;
    private Combo updateFrequencyCombo;
    /**
     * Timer driving auto-refresh, null while refreshing is off. startRefreshTimer replaces it, and
     * it is cancelled when the frequency becomes "Don't refresh" and when the tab is disposed.
     */
    private Timer refreshTimer = null;
    ToolBar filterToolBar;
    ToolItem noneFilterItem;
    ToolItem updateFilterItem;
    ToolItem insertFilterItem;
    ToolItem queryFilterItem;
    ToolItem getMoreFilterItem;
    ToolItem removeFilterItem;
    ToolItem killCursorsFilterItem;
    /**
     * Kept in a field because restoreOptions gives it a fresh snapshot and reapplies its lock
     * state.
     */
    private SelectionLockListener sysOpsToggle;
    /**
     * A single instance is added to the slow-ops, own-ops and system-ops check boxes and to every
     * type toggle.
     */
    private final SelectionAdapter refreshListener = new SaveStateListener(this);
    /**
     * Auto-refresh periods in milliseconds, keyed by the text shown in the frequency combo; 0
     * means no timer. ImmutableMap keeps insertion order, so the combo lists them in this order
     * and closestUpdateInterval breaks ties toward the earlier entry.
     */
    private static final ImmutableMap UPDATE_INTERVALS = ImmutableMap.builder()
            .put("100 ms", 100)
            .put("500 ms", 500)
            .put("1 sec", 1000)
            .put("2 sec", 2000)
            .put("5 sec", 5000)
            .put("8 sec", 8000)
            .put("10 sec", 10000)
            .put("30 sec", 30000)
            .put("1 min", 60000)
            .put("2 min", 120000)
            .put("5 min", 300000)
            .put("Don't refresh", 0)
            .build();
    /**
     * Rows of the operations seen at the last trackExpired call. An operation that is in here but
     * missing from the next result is treated as expired.
     */
    private LinkedHashSet lastOps = new LinkedHashSet();
    /**
     * Expired rows in the order they were added, oldest first. trackExpired relies on this order
     * to trim from the front and to place the newest expired row first.
     */
    private HashSet expiredOps = new LinkedHashSet();
    // seconds to keep expired ops; 0 keeps them
    private int expiredRetainMillis = 0;
    /**
     * Retention choices in seconds for the keep-expired combo. "ever" maps to 0, which
     * trackExpired treats as no time limit.
     */
    private static final ImmutableMap RETAIN_OPTIONS = ImmutableMap.builder()
            .put("10 sec", 10)
            .put("30 sec", 30)
            .put("1 min", 60)
            .put("2 min", 120)
            .put("5 min", 300)
            .put("10 min", 600)
            .put("ever", 0)
            .build();
    /**
     * The keys fill the slow-seconds combo, and setSlowThreshold matches its "%d sec" text against
     * them to select an item.
     */
    private static final ImmutableMap SLOW_THRESHOLDS = ImmutableMap.builder()
            .put("1 sec", 1000)
            .put("3 sec", 3000)
            .put("10 sec", 10000)
            .put("30 sec", 30000)
            .build();
    /**
     * Current slow-op threshold in seconds, set only by setSlowThreshold. It is sent with the
     * query when "Show Only Slow Ops" is on and is saved as showSlowOpsFor.
     */
    int slowThresholdSec;

    private static final String TAB_ID = "TaskMonitorTab";

    /**
     * Builds a fresh tab with no saved form values, activates it and requests the first result at
     * once. Null names select all databases or all collections.
     */
    public static CurrentOpsTab create(Composite parent, AppWindow appWindow,
            Connection3 connection, String dbName, String collectionName) {
        CurrentOpsTab ops = new CurrentOpsTab(parent, appWindow, connection, dbName, collectionName, false);
        ops.activate();
        ops.refresh();
        return ops;
    }

    /**
     * fillForm is true only for a restored tab. It makes the filter panel select the given names
     * even when they are the sentinels.
     */
    private CurrentOpsTab(Composite parent, final AppWindow appWindow, Connection3 connection, String dbName, String collectionName, boolean fillForm) {
        super(parent, SWT.NONE, appWindow.getConnectionManager(), connection, AppFeature.CURRENT_OPERATIONS);
        this.appWindow = appWindow;

        if (dbName == null) {
            this.dbName = ALL_DATABASES;
        } else {
            this.dbName = dbName;
        }

        if (collectionName == null) {
            this.collectionName = ALL_COLLECTIONS;
        } else {
            this.collectionName = collectionName;
        }

        // This registration with the results view is undone by the dispose listener below.
        this.appWindow.getResultsView().register(this);
        this.addDisposeListener(e -> {
            AppWindow.getInstance().getResultsView().unregister(this);
        });

        // initLayout creates filterPanel and resultsView, so the form selection and table settings
        // that follow must come after it.
        initLayout();

        if (fillForm) {
            filterPanel.selectDatabase(this.dbName);
            filterPanel.selectCollection(this.collectionName);
        }

        resultsView.getTableView().setIdFieldName("opid");
        resultsView.getTableView().setShowSystemFields(false);

        // The timer's thread keeps running until it is cancelled, so it is cancelled when the tab
        // is disposed.
        addDisposeListener((DisposeEvent event) -> {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        });
    }

    /**
     * Restores a saved tab. The connection is passed as null and supplied later by withConnection,
     * which updates the filter panel and then refreshes.
     */
    CurrentOpsTab(TaskMonitorTab content, KeyValues meta) {
        this((Composite) meta.get("parent"),
                (AppWindow) meta.get("appWindow"),
                null,
                (String) content.get("database"),
                (String) content.get("collection"),
                true);
        // restoreOptions sets selections on every widget, so it can only run after the delegated
        // constructor has built them. Until withConnection supplies a connection, refresh returns
        // at once.
        restoreOptions(content);
        withConnection(content, (Consumer<Connection3>) connection -> {
            filterPanel.updateConnection(connection);
            refresh();
        });
    }
    
    @Override
    public void onOpenConnectionsChanged(List connections) {
        filterPanel.updateOpenConnections(connections);
        setConnection(filterPanel.getConnection());
    }

    @Override
    public int onDatabaseRemoved(Connection3 connection, String databaseName) {
        return filterPanel.checkDatabaseRemoved(connection, CURRENT_OPS_TITLE);
    }

    /**
     * An empty label fills one grid cell, so the controls that follow keep their columns.
     */
    private void addSpacer(Composite parent) {
        new Label(parent, SWT.NONE);
    }

    @Override
    protected void buildResultsView(Composite parent, Optional optionalRow) {
        // The sentinels are added as panel choices. Only specific names are selected here; for
        // sentinel names the panel keeps its own default.
        filterPanel = DatabaseInfoPanel.getOrCreate(parent, getConnection(), null, null, NodeKind.COLLECTION, true);
        filterPanel.hideSeparators();
        filterPanel.addDatabase(ALL_DATABASES);
        filterPanel.addCollection(ALL_COLLECTIONS);
        if (!ALL_DATABASES.equals(dbName)) {
            filterPanel.selectDatabase(dbName);
        }
        if (!ALL_COLLECTIONS.equals(collectionName)) {
            filterPanel.selectCollection(collectionName);
        }
        // Each panel change updates the tab's fields and saves its state, and the next query reads
        // these fields.
        filterPanel.addConnectionListener(() -> {
            setConnection(filterPanel.getConnection());
            initialLoad = true;
            saveOwnState();
        });
        filterPanel.addDatabaseListener(() -> {
            dbName = filterPanel.getCollectionName();
            saveOwnState();
        });
        filterPanel.addCollectionListener(() -> {
            collectionName = filterPanel.getObjectName();
            saveOwnState();
        });
        filterPanel.addSelectionListener2(new ResetRefreshListener(this));

        // The option row has 12 columns. The label, type toolbar, slow check box and combo, retain
        // check box and combo, system check box and three spacers make 10. The own-ops check box
        // and its spacer, created only for supported servers, make 12.
        Composite filters = new Composite(this, SWT.NONE);
        filters
                .setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 0, 5, 5).columns(12).build());
        filters.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        createOptionControls(filters);
    }

    @Override
    protected void createTopBar(Composite parent) {
        super.createTopBar(parent);
        // The refresh controls need rightPane, which super.createTopBar creates, so this call
        // must follow it; the pane gets a column for them.
        ((GridLayout) rightPane.getLayout()).numColumns++;
        createRefreshControls(rightPane);
    }

    /**
     * Builds the options row from left to right and seeds each control from AppProperties.
     * Controls that change the query also get the shared refresh listener.
     */
    private void createOptionControls(Composite parent) {
        // label
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        label.setText("Filters:");

        createFilterToolBar(parent);
        addSpacer(parent);
        
        showSlowOpsButton = new Button(parent, SWT.CHECK);
        showSlowOpsButton.setText("Show Only Slow Ops");
        showSlowOpsButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        showSlowOpsButton.setToolTipText("Show only operations that have been executing for at least the selected amount of time.");
        showSlowOpsButton.setSelection(AppProperties.getInstance().isOpFiltered(ProfilerOpType.OP_SLOW));
        showSlowOpsButton.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_SLOW));
        showSlowOpsButton.addSelectionListener(refreshListener);

        // Items come from the threshold keys. A typed value is accepted only through
        // applySlowText.
        slowSecondsCombo = (Combo) WidgetFactory2.comboFactory.createWidget(parent);
        slowSecondsCombo.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        slowSecondsCombo.setItems((String[]) SLOW_THRESHOLDS.keySet().toArray(new String[0]));
        slowSecondsCombo.setToolTipText("Show only operations that have been executing for at least this number of seconds.");
        slowSecondsCombo.addVerifyListener(new SecondsStrippingFilter(this));
        slowSecondsCombo.addFocusListener(new FocusLostListener(this));

        // Typed text reaches applySlowText through this key binding or through the focus-lost
        // listener; the combo has no modify listener here.
        ShortcutTable intercepts = new ShortcutTable();
        intercepts.newBuilder(ShortcutBinder.plainKeyMatcher()).onMatch(() -> applySlowText(slowSecondsCombo.getText()));
        slowSecondsCombo.addKeyListener(ShortcutListeners.keyListener(intercepts));

        // Seeds the combo text and slowThresholdSec from the saved definition. It also calls
        // saveOwnState, so it runs after the listeners are attached.
        resetSlowThreshold();
        addSpacer(parent);
        // should expired (old) operations be shown in toggle button
        retainExpiredButton = new Button(parent, SWT.CHECK);
        // Retention starts on for every new tab; restoreOptions may turn it off.
        retainExpiredButton.setSelection(true);
        retainExpiredButton.setText("Retain Expired Ops for");
        retainExpiredButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        retainExpiredButton.setToolTipText("Keep operations that are no longer part of the current operations, " +
                "as reported by MongoDB, in the list for a while.");
        retainExpiredButton.addSelectionListener(new BatchResetListener(this));

        // how long to display expired operations
        keepExpiredCombo = (Combo) WidgetFactory2.comboFactory.createWidget(parent);
        keepExpiredCombo.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());
        keepExpiredCombo.setItems((String[]) RETAIN_OPTIONS.keySet().toArray(new String[0]));
        keepExpiredCombo.setToolTipText("Keep the expired operations in the list for this amount of time.");

        Consumer chgListener = (Consumer<String>) text -> {
            // used in trackExpired()
            expiredRetainMillis = (Integer) RETAIN_OPTIONS.get(text);
        };
        // The saved timeout may not match a listed choice, so the nearest one is shown. It is
        // applied before the modify listener is attached, so this initial setText does not write
        // the properties back.
        String closest = closestRetention();
        keepExpiredCombo.setText(closest);
        chgListener.accept(closest);
        // Each change updates the retention, the tab state and the global default, so new tabs
        // open with the last chosen retention.
        keepExpiredCombo.addModifyListener(event -> {
            chgListener.accept(keepExpiredCombo.getText());
            saveOwnState();
            AppProperties.getInstance().setTaskMonitorExpiredOperationsTimeout(expiredRetainMillis);
            AppProperties.getInstance().saveProperties();
        });

        addSpacer(parent);

        // The own-ops check box exists only when the server version check passes, so any code that
        // reads showOwnOpsButton must allow null.
        if (supportsServerVersion(ServerVersion.of(3, 2, 9))) {
            showOwnOpsButton = new Button(parent, SWT.CHECK);
            showOwnOpsButton.setText("Show Own Ops only");
            showOwnOpsButton.setLayoutData(LayoutDataBuilder.create()
                    .alignment(SWT.LEFT, SWT.CENTER)
                    .grab(false, false)
                    .build());
            showOwnOpsButton.setToolTipText("Effectively runs 'db.currentOps({$ownOps: true})'.\n\n"
                    + "Shows operations for the current user only, which does not require the 'inprog' privilege.");
            showOwnOpsButton.addSelectionListener(refreshListener);

            addSpacer(parent);
        }
        showSysOpsButton = new Button(parent, SWT.CHECK);
        showSysOpsButton.setText("Show Sys Ops");
        showSysOpsButton.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());
        showSysOpsButton.setToolTipText("Effectively runs 'db.currentOp(true)'.\n\n"
                + "Shows information on all in-progress operations, including operations "
                + "on idle connections and system operations. "
                + "All filters are ignored.\n\n"
                + "Also equivalent to 'db.currentOps({ \"$all\": true })'.");
        // SWT calls selection listeners in the order they were added, so the lock toggle runs
        // before the refresh and state listeners.
        sysOpsToggle = new SelectionLockListener(this);
        showSysOpsButton.addSelectionListener(sysOpsToggle);
        showSysOpsButton.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_ALL));
        showSysOpsButton.addSelectionListener(new ResetRefreshListener(this));
        showSysOpsButton.addSelectionListener(refreshListener);
        // A saved OP_ALL flag starts the tab with system ops on. setSelection sends no selection
        // event, so the lock is applied directly.
        if (AppProperties.getInstance().isOpFiltered(ProfilerOpType.OP_ALL)) {
            showSysOpsButton.setSelection(true);
            sysOpsToggle.applyLockState(true);
        }
    }

    /**
     * Picks the toggled or plain icon from the item's current selection, so it must be called
     * after setSelection. An item that is none of the seven is ignored.
     */
    final void updateFilterImage(ToolItem item) {
        if (item == noneFilterItem) {
            noneFilterItem.setImage(IconRegistry2.getIcon(noneFilterItem.getSelection() ? GuiIcon.CurrOpDocumentAttributeNToggled : GuiIcon.CurrOpDocumentAttributeN));
        } else if (item == updateFilterItem) {
            updateFilterItem.setImage(IconRegistry2.getIcon(updateFilterItem.getSelection() ? GuiIcon.CurrOpDocumentAttributeUToggled : GuiIcon.CurrOpDocumentAttributeU));
        } else if (item == insertFilterItem) {
            insertFilterItem.setImage(IconRegistry2.getIcon(insertFilterItem.getSelection() ? GuiIcon.CurrOpDocumentAttributeIToggled : GuiIcon.CurrOpDocumentAttributeI));
        } else if (item == queryFilterItem) {
            queryFilterItem.setImage(IconRegistry2.getIcon(queryFilterItem.getSelection() ? GuiIcon.CurrOpDocumentAttributeQToggled : GuiIcon.CurrOpDocumentAttributeQ));
        } else if (item == getMoreFilterItem) {
            getMoreFilterItem.setImage(IconRegistry2.getIcon(getMoreFilterItem.getSelection() ? GuiIcon.CurrOpDocumentAttributeGToggled : GuiIcon.CurrOpDocumentAttributeG));
        } else if (item == removeFilterItem) {
            removeFilterItem.setImage(IconRegistry2.getIcon(removeFilterItem.getSelection() ? GuiIcon.CurrOpDocumentAttributeRToggled : GuiIcon.CurrOpDocumentAttributeR));
        } else if (item == killCursorsFilterItem) {
            killCursorsFilterItem.setImage(IconRegistry2.getIcon(killCursorsFilterItem.getSelection() ? GuiIcon.CurrOpDocumentAttributeKToggled : GuiIcon.CurrOpDocumentAttributeK));
        }
    }

    /**
     * With both sets empty, the next trackExpired finds no difference, so nothing counts as
     * expired until a later refresh.
     */
    final void clearOps() {
        expiredOps.clear();
        lastOps.clear();
    }

    private void createFilterToolBar(Composite parent) {
        filterToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
        filterToolBar.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        // Each type toggle gets the same four listeners in the same order: its own filter
        // listener, the refresh reset, the view target and the shared refresh listener.
        noneFilterItem = new ToolItem(filterToolBar, SWT.CHECK);
        noneFilterItem.setToolTipText("Type of operation 'none'");
        noneFilterItem.addSelectionListener(new NoneFilterListener(this));
        noneFilterItem.addSelectionListener(new ResetRefreshListener(this));
        noneFilterItem.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_NONE));
        noneFilterItem.addSelectionListener(refreshListener);

        updateFilterItem = new ToolItem(filterToolBar, SWT.CHECK);
        updateFilterItem.setToolTipText("Type of operation 'update'");
        updateFilterItem.addSelectionListener(new UpdateFilterListener(this));
        updateFilterItem.addSelectionListener(new ResetRefreshListener(this));
        updateFilterItem.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_UPDATE));
        updateFilterItem.addSelectionListener(refreshListener);

        insertFilterItem = new ToolItem(filterToolBar, SWT.CHECK);
        insertFilterItem.setToolTipText("Type of operation 'insert'");
        insertFilterItem.addSelectionListener(new InsertFilterListener(this));
        insertFilterItem.addSelectionListener(new ResetRefreshListener(this));
        insertFilterItem.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_INSERT));
        insertFilterItem.addSelectionListener(refreshListener);

        queryFilterItem = new ToolItem(filterToolBar, SWT.CHECK);
        queryFilterItem.setToolTipText("Type of operation 'query'");
        queryFilterItem.addSelectionListener(new QueryFilterListener(this));
        queryFilterItem.addSelectionListener(new ResetRefreshListener(this));
        queryFilterItem.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_QUERY));
        queryFilterItem.addSelectionListener(refreshListener);

        getMoreFilterItem = new ToolItem(filterToolBar, SWT.CHECK);
        getMoreFilterItem.setToolTipText("Type of operation 'getmore'");
        getMoreFilterItem.addSelectionListener(new GetMoreFilterListener(this));
        getMoreFilterItem.addSelectionListener(new ResetRefreshListener(this));
        getMoreFilterItem.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_GETMORE));
        getMoreFilterItem.addSelectionListener(refreshListener);

        removeFilterItem = new ToolItem(filterToolBar, SWT.CHECK);
        removeFilterItem.setToolTipText("Type of operation 'remove'");
        removeFilterItem.addSelectionListener(new RemoveFilterListener(this));
        removeFilterItem.addSelectionListener(new ResetRefreshListener(this));
        removeFilterItem.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_REMOVE));
        removeFilterItem.addSelectionListener(refreshListener);

        killCursorsFilterItem = new ToolItem(filterToolBar, SWT.CHECK);
        killCursorsFilterItem.setToolTipText("Type of operation 'killcursors'");
        killCursorsFilterItem.addSelectionListener(new KillCursorsFilterListener(this));
        killCursorsFilterItem.addSelectionListener(new ResetRefreshListener(this));
        killCursorsFilterItem.addSelectionListener(new ViewTargetListener(ProfilerOpType.OP_KILLCURSORS));
        killCursorsFilterItem.addSelectionListener(refreshListener);

        // Set textual tooltips
        updateFilterTooltips();

        // Set images and toggle selection from the settings
        AppProperties props = AppProperties.getInstance();
        // Each toggle's initial selection comes from its saved flag, followed by the matching
        // icon. setSelection fires no event, so the images are set here directly.
        noneFilterItem.setSelection(props.isOpFiltered(ProfilerOpType.OP_NONE));
        updateFilterImage(noneFilterItem);
        updateFilterItem.setSelection(props.isOpFiltered(ProfilerOpType.OP_UPDATE));
        updateFilterImage(updateFilterItem);
        insertFilterItem.setSelection(props.isOpFiltered(ProfilerOpType.OP_INSERT));
        updateFilterImage(insertFilterItem);
        queryFilterItem.setSelection(props.isOpFiltered(ProfilerOpType.OP_QUERY));
        updateFilterImage(queryFilterItem);
        getMoreFilterItem.setSelection(props.isOpFiltered(ProfilerOpType.OP_GETMORE));
        updateFilterImage(getMoreFilterItem);
        removeFilterItem.setSelection(props.isOpFiltered(ProfilerOpType.OP_REMOVE));
        updateFilterImage(removeFilterItem);
        killCursorsFilterItem.setSelection(props.isOpFiltered(ProfilerOpType.OP_KILLCURSORS));
        updateFilterImage(killCursorsFilterItem);
    }

    /**
     * Replaces the short tooltips set above, except on the 'none' item, which keeps its own.
     */
    private void updateFilterTooltips() {
        // add enhanced tooltips to filters
        getMoreFilterItem.setToolTipText("getmore\n\nOperations requesting data from a cursor");
        killCursorsFilterItem.setToolTipText("killcursors\n\nOperations that remove cursor references from the server");
        insertFilterItem.setToolTipText("insert\n\nOperations using the insert() command");
        updateFilterItem.setToolTipText("update\n\nOperations using the update() command");
        removeFilterItem.setToolTipText("remove\n\nOperations using MongoDB's delete() "
                + "internal command. The remove methods provided by the MongoDB "
                + "drivers use this command internally.");
        queryFilterItem.setToolTipText("query\n\nInclude read operations as well as most "
                + "commands such as the createIndexes command and the "
                + "findandmodify command.");
    }

    /**
     * The refresh row has five columns: separator, refresh toolbar, a two-column composite with
     * the frequency label and combo, separator, and the kill button.
     */
    private void createRefreshControls(Composite parent) {
        Composite refreshRow = new Composite(parent, SWT.NONE);
        refreshRow
                .setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).columns(5).build());
        refreshRow.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());

        SwtUtils.createVerticalSeparator(refreshRow,
                LayoutDataBuilder.create().hint(8, 16).alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());

        ToolBar refreshBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(refreshRow);
        refreshBar.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.BEGINNING, SWT.CENTER)
                .build());
        ToolItem refreshItem = new ToolItem(refreshBar, SWT.PUSH);
        refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        refreshItem.setToolTipText("Refresh");
        refreshItem.addSelectionListener(new RefreshAfterSuperListener(this));

        Composite refreshOptions = new Composite(refreshRow, SWT.NONE);
        refreshOptions.setLayoutData(LayoutDataBuilder.create().build());
        refreshOptions.setLayout(GridLayoutBuilder.create().columns(2).build());

        Label spacer = new Label(refreshOptions, SWT.NONE);
        spacer.setText("Update frequency:");

        updateFrequencyCombo = (Combo) WidgetFactory2.comboFactory.createWidget(refreshOptions);
        updateFrequencyCombo.setItems((String[]) UPDATE_INTERVALS.keySet().toArray(new String[0]));
        // Text that is not a key, such as typed input, is ignored. A period above 0 is saved and
        // restarts the timer with the value read back from the properties, while 0 cancels the
        // timer and clears the field.
        updateFrequencyCombo.addModifyListener(event -> {
            String period = updateFrequencyCombo.getText();
            if (UPDATE_INTERVALS.containsKey(period)) {
                int millis = (Integer) UPDATE_INTERVALS.get(period);
                AppProperties.getInstance().setTaskMonitorAutoRefreshPeriod(millis);
                AppProperties.getInstance().saveProperties();
                if (millis > 0) {
                    startRefreshTimer(AppProperties.getInstance().getTaskMonitorAutoRefreshPeriod());
                } else if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                saveOwnState();
            }
        });
        // The saved period may not be a listed choice, so the nearest one is shown.
        updateFrequencyCombo.setText(closestUpdateInterval());
        updateFrequencyCombo.setToolTipText("Refresh the list of current operations within the specified interval.");

        SwtUtils.createVerticalSeparator(refreshRow,
                LayoutDataBuilder.create().hint(8, 16).alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());

        Button kill = new Button(refreshRow, SWT.PUSH);
        kill.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        kill.setText("Kill Operation");
        kill.addSelectionListener(new KillOpListener(this));
    }

    /**
     * Any earlier timer is cancelled first, so each tab has at most one refresh timer. The daemon
     * thread does not keep the JVM alive, and schedule uses fixed delay, with the first run one
     * interval from now.
     */
    private void startRefreshTimer(int interval) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer(true);
        refreshTimer.schedule(new RefreshTimerTask(this), interval, interval);
    }

    /**
     * Returns the key whose millisecond value is nearest the saved period. The strict comparison
     * keeps the first of two equally near entries: a saved 750 is 250 from both "500 ms" and "1
     * sec" and gives "500 ms", while a saved 0 gives "Don't refresh".
     */
    private String closestUpdateInterval() {
        int millis = AppProperties.getInstance().getTaskMonitorAutoRefreshPeriod();
        int diff = Integer.MAX_VALUE;
        Map.Entry entry = (Map.Entry) UPDATE_INTERVALS.entrySet().iterator().next();
        Iterator iterator;

        for (iterator = UPDATE_INTERVALS.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry thisEntry = (Map.Entry) iterator.next();
            int thisDiff = Math.abs((Integer) (thisEntry.getValue()) - millis);
            if (thisDiff < diff) {
                diff = thisDiff;
                entry = thisEntry;
            }
        }
        return (String) entry.getKey();
    }

    /**
     * Runs the same nearest-match search over the retention seconds. A saved 45 is 15 from both
     * "30 sec" and "1 min" and yields "30 sec", while a saved 0 yields "ever".
     */
    private String closestRetention() {
        int seconds = AppProperties.getInstance().getTaskMonitorExpiredOperationsTimeout();
        int diff = Integer.MAX_VALUE;
        Map.Entry entry = (Map.Entry) RETAIN_OPTIONS.entrySet().iterator().next();

        Iterator iterator = RETAIN_OPTIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry thisEntry = (Map.Entry) iterator.next();
            int thisDiff = Math.abs((Integer) (thisEntry.getValue()) - seconds);

            if (thisDiff < diff) {
                diff = thisDiff;
                entry = thisEntry;
            }
        }
        return (String) entry.getKey();
    }

    /**
     * With system ops on, it returns at once with only setIncludeSystem, so the database, slow and
     * type filters are not sent, as the tooltip says. A collection is sent only together with a
     * specific database, and each selected type toggle adds its own filter.
     */
    private CurrentOpsOptions buildFilterOptions() {
        CurrentOpsOptions options = new CurrentOpsOptions();

        if (showSysOpsButton.getSelection()) {
            options.setIncludeSystem(true);
            return options;
        }

        if (!isAllDatabases()) {
            options.setDatabase(dbName);
            if (!isAllCollections()) {
                options.setCollection(collectionName);
            }
        }

        if (showSlowOpsButton.getSelection()) {
            options.setSlowSeconds(slowThresholdSec);
        }

        if (noneFilterItem.getSelection()) {
            options.filterNone();
        }

        if (updateFilterItem.getSelection()) {
            options.filterUpdate();
        }

        if (insertFilterItem.getSelection()) {
            options.filterInsert();
        }

        if (queryFilterItem.getSelection()) {
            options.filterQuery();
        }

        if (getMoreFilterItem.getSelection()) {
            options.filterGetMore();
        }

        if (removeFilterItem.getSelection()) {
            options.filterRemove();
        }

        if (killCursorsFilterItem.getSelection()) {
            options.filterKillCursors();
        }
        return options;
    }

    private void initLayout() {
        // Children of this one-column grid stack in creation order: the filter panel and option
        // row, then the top bar, the results view and the footer.
        setLayout(GridLayoutBuilder.create()
                .columns(1)
                .equalWidthColumns(false)
                .spacing(0, 0)
                .marginSize(0, 0)
                .margins(0, 0, 0, 0)
                .build());

        buildResultsView(this, Optional.empty());

        createTopBar(this);

        resultsView = new ViewSwitcher(this, QueryKind.DEFAULT, this, valueHandler);
        resultsView.initTreeViewWithEditable(false, false, true, false);
        resultsView.setFocusListener(ownerFocusListener);
        resultsView.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        resultsView.getTableView().setIdFieldName("opid");
        resultsView.getTableView().setEditable(true);
        
        // Switching views saves the tab state, so saveOptions records the active view type.
        resultsView.addSwitchListener(this::saveOwnState);

        bindViewTypeListener(this);
        // Editing stays off, consistent with canModifyDocument and onFieldChanged returning
        // without changes.
        setEditAllowed(false);
        bindResultsListeners();

        createFooter(this);
    }

    @Override
    public void refreshNow() {
        super.refreshNow();
        appWindow.applyPrintFlags(getShell());
    }

    @Override
    public void refresh() {
        // Timer ticks and clicks after disposal, or while no connection is set, end here.
        // onPageRequested ignores both of its arguments.
        if (isDisposed() || getConnection() == null) {
            return;
        }
        onPageRequested(0, pageOffset);
    }

    /**
     * Takes the field selected before a reload and returns an action that looks its document up by
     * key in the new results and selects the same path again. If the operation is gone, nothing is
     * selected, and with no selection the action does nothing.
     */
    private Runnable selectDocumentAction(DocumentField selected) {
        if (selected == null) {
            return () -> {};
        }
        return () -> {
            DocumentField2 document = resultsView.getDocuments().findById(selected.getKey());
            if (document != null) {
                resultsView.selectPath(document, selected.getPathNodes());
            }
        };
    }

    @Override
    public void onPageRequested(int skip, int limit) {
        // A request that arrives while a load is running is dropped, not queued, and the next
        // timer tick or click tries again.
        if (busy) {
            return;
        }

        // allUsers stays false when the own-ops check box was not created for this server.
        boolean allUsers = false;
        if (showOwnOpsButton != null) {
            allUsers = showOwnOpsButton.getSelection();
        }
        // The filter options and the reselect action are built now, from the widget state at
        // request time, and initialLoad is cleared right after it is passed.
        setActiveOperation(documentOps.loadCurrentOperations(
                        getConnection(),
                        dbName,
                        this, initialLoad, allUsers,
                        buildFilterOptions(),
                        selectDocumentAction(resultsView.getSelectedDocument())));
        initialLoad = false;

        showStatus("Getting current operations", true, false);
        operationPending = true;
    }

    @Override
    public void showResult(CursorResult cursor, boolean resultIsCopy) {
        // A result that does not match the active operation comes from an earlier request and is
        // dropped before anything is cleared.
        if (!cursor.matchesFilter(getActiveOperation())) {
            return;
        }
        setActiveOperation(getActiveOperation());
        clearResults();

        if (retainExpiredButton.getSelection()) {
            trackExpired(cursor);
        }

        // Realign page offset to ensure we don't skip input (navigation to next page).
        int offset = cursor.getDocuments().size() / pageSize * pageSize;
        // For example, 53 operations with pageSize 20 give an offset of 40. A pageOffset of 60
        // would lie past the data, so it becomes 40 and the last page is shown.
        if (offset < pageOffset) {
            pageOffset = offset;
        }
        // The realigned offset and a limit of 0 are set on the cursor just before the superclass
        // shows it.
        cursor.setOffset(pageOffset);
        cursor.setLimit(0);
        super.showResult(cursor, resultIsCopy);
    }

    @Override
    public void displayResult(CursorResult result) {
        if (result == null || SwtUtils.isWidgetDisposedOrNull(statusLabel)) {
            return;
        }

        if (!SwtUtils.isWidgetDisposedOrNull(statusLabel)) {
            // The status text changes only when documents arrived; an empty result leaves the
            // previous text and resultsShown as they were.
            if (result.hasDocuments()) {
                statusLabel.setText("Found a document");
                resultsShown = true;
            }
        }
    }

    /**
     * Finds operations present in the previous result but missing from this one, using TaskRow
     * equality, and calls configure on each before it joins expiredOps. It then trims expiredOps
     * by age and by size and inserts the remaining expired documents into the cursor after the
     * running ones.
     */
    private void trackExpired(CursorResult cursor) {
        LinkedHashSet current = new LinkedHashSet((Collection) cursor.getDocuments()
                .stream()
                .map(TaskRow::new)
                .collect(Collectors.toList()));
        // Sets.difference returns a view, so it is copied into a list before lastOps is replaced.
        // For example, a previous {1,2,3} and a current {2,3,4} give [1].
        List difference = Lists.newArrayList(Sets.difference(lastOps, current));
        lastOps = current;

        difference.forEach((Consumer<TaskRow>) doc -> {
            doc.configure();
            expiredOps.add(doc);
        });

        // remove old expired operations (per the settings)
        Iterator iterator;

        // Rows are checked from the oldest, and the loop stops at the first row not older than the
        // retention, relying on the set's insertion order. A retention of 0 or less removes
        // nothing.
        for (iterator = expiredOps.iterator(); iterator.hasNext();) {
            TaskRow row = (TaskRow) iterator.next();
            if (expiredRetainMillis <= 0) {
                break;
            }
            if (row.isOlderThan(expiredRetainMillis)) {
                iterator.remove();
            } else {
                break;
            }
        }

        // remove operations that exceed the size limit (safeguard)
        for (iterator = expiredOps.iterator(); iterator.hasNext();) {
            // Drops rows from the oldest until at most 10000 remain; 10003 rows lose the three
            // oldest.
            if (expiredOps.size() <= 10000) {
                break;
            }
            iterator.next();
            iterator.remove();
        }

        // The running operations come first; the iterator continues from where the cap loop
        // stopped, and each expired row is put before the older ones, so the newest expired
        // operation follows the running ones.
        List rows = new LinkedList(cursor.getDocuments());
        int running = rows.size();
        while (iterator.hasNext()) {
            TaskRow row = (TaskRow) iterator.next();
            // For example, running documents [a,b] with expired rows x then y (oldest first)
            // become [a,b,y,x].
            rows.add(running, row.document);
        }

        // The cursor now carries the running operations plus the retained expired ones, which is
        // what showResult hands on.
        cursor.setDocuments(rows);
    }

    @Override
    public boolean checkUndo(boolean checkOnly) {
        if (busy) {
            return false;
        }
        resultsView.showTree();
        setViewType(ViewType.TREE);
        return true;
    }

    @Override
    public boolean checkRedo(boolean checkOnly) {
        if (busy) {
            return false;
        }

        resultsView.showTable();
        setViewType(ViewType.TABLE);
        return true;
    }

    @Override
    public boolean checkPaste(boolean checkOnly) {
        if (busy) {
            return false;
        }
        resultsView.showJson();
        setViewType(ViewType.JSON);
        return true;
    }

    @Override
    public boolean canModifyDocument() {
        // no edit of these tables
        return false;
    }

    @Override
    public void onFieldChanged(DocumentField field, List defaultElements, int position,
            String newElement, FieldType fieldType, Object newValue, SearchScope scope) {
        // no edit of these tables
        return;
    }

    /**
     * Works on the focused document. A missing focus or field ends silently, while the busy case
     * shows a warning.
     */
    final void killSelectedOp() {
        if (busy) {
            MessageDialogs.showWarning(this.getShell(), "Busy", "Previous operation still running!");
            return;
        }

        DocumentField selected = resultsView.getFocusedDocument();
        if (selected == null) {
            return;
        }

        DocumentField2 object = selected.getField();
        if (object == null) {
            return;
        }

        // Cancelling returns before anything is sent to the server.
        if (!MessageDialogs.confirmOkCancel(this.getShell(), "Kill Operation", "WARNING!\nTerminate running operations with extreme caution!\n\n"
                + "Only terminate operations initiated by clients and do not terminate internal database operations.\n\n"
                + "Kill operation " + object.getName() + " ?")) {
            return;
        }

        Display display = this.getDisplay();
        CursorContext client = CursorContext.getInstance();
        
        // Widget work from the callback is posted to the UI thread through asyncExec and skipped
        // once the display is disposed. Both success and failure end the operation and refresh the
        // list. The status line is shown only when killOperation returns true.
        if (client.killOperation(getConnection(), dbName, object, (Consumer<Throwable>) thrwbl -> {
            if (display.isDisposed()) {
                return;
            }

            display.asyncExec(() -> {
                if (thrwbl != null) {
                    reportError("Kill Operation", thrwbl);
                }
                finishOperation();
                refresh();
            });
        })) {
            showStatus("Killing operation ...", true, false);
        }
    }

    @Override
    public void onExpand() {
        killSelectedOp();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onAddField() {
    }

    @Override
    public void onDeselectAll() {
    }

    @Override
    public void onRemoveField() {
    }

    @Override
    public void onRemoveDocument() {
    }

    @Override
    public void onRename() {
    }

    @Override
    public void onFilter() {
    }

    @Override
    public void onRefreshTree() {
    }

    @Override
    public void onEditField() {
    }

    @Override
    public void onAddElement() {
    }

    @Override
    public void onAddFieldDialog() {
    }

    @Override
    public void onOpen() {
        selectViewType(getCurrentViewType());
    }

    @Override
    public void onReloadDocument() {
    }

    @Override
    protected void populateContextMenu(Menu contextMenu, ColumnFlags cols) {
        MenuItem miRefresh = new ActionMenuItem(contextMenu, SWT.PUSH);
        miRefresh.setText("Refresh View");
        ShortcutBinder.setMenuAccelerator(miRefresh, ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW);
        miRefresh.setImage(blankImage);
        miRefresh.setEnabled(cols.hasRefresh());
        miRefresh.addSelectionListener(new RefreshSelectListener(this));

        new MenuItem(contextMenu, SWT.SEPARATOR);
        boolean appendSeparator = false;
        if (cols.hasDeleteDoc()) {
            appendSeparator = true;
            MenuItem miRemoveDoc = new ActionMenuItem(contextMenu, SWT.PUSH);
            miRemoveDoc.setText("Kill Operation...");
            ShortcutBinder.setMenuAccelerator(miRemoveDoc, ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
            // Enabled from the superclass check, not from this class's override, which always
            // returns false.
            miRemoveDoc.setEnabled(super.canModifyDocument());
            miRemoveDoc.setImage(blankImage);
            miRemoveDoc.addSelectionListener(new ExpandListener(this));
        }

        if (cols.hasCopyValue()) {
            if (appendSeparator) {
                new MenuItem(contextMenu, SWT.SEPARATOR);
            }
            appendSeparator = true;
            MenuItem miValue = new ActionMenuItem(contextMenu, SWT.PUSH);
            miValue.setText("Copy Value As Text");
            ShortcutBinder.setMenuAccelerator(miValue, ShortcutAction2.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
            miValue.setImage(copyImage);
            miValue.addSelectionListener(new TextValueSelectListener(this));

            MenuItem miText = new ActionMenuItem(contextMenu, SWT.PUSH);
            miText.setText("Copy Value");
            ShortcutBinder.setMenuAccelerator(miText, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);
            miText.setImage(blankImage);
            miText.addSelectionListener(new ValueSelectListener(this));

            MenuItem miCell = new ActionMenuItem(contextMenu, SWT.PUSH);
            miCell.setText("Copy Field");
            ShortcutBinder.setMenuAccelerator(miCell, ShortcutAction2.MAIN_MENU_EDIT_COPY_FIELD);
            miCell.setImage(blankImage);
            miCell.addSelectionListener(new FieldSelectListener(this));

            MenuItem miPath = new ActionMenuItem(contextMenu, SWT.PUSH);
            miPath.setText("Copy Field Path");
            ShortcutBinder.setMenuAccelerator(miPath, ShortcutAction2.MAIN_MENU_EDIT_COPY_PATH);
            miPath.setImage(blankImage);
            miPath.addSelectionListener(new PathSelectListener(this));
        }

        if (cols.hasCopyDoc()) {
            if (appendSeparator) {
                new MenuItem(contextMenu, SWT.SEPARATOR);
            }
            appendSeparator = true;
            MenuItem miDocument = new ActionMenuItem(contextMenu, SWT.PUSH);
            miDocument.setText("Copy Document");
            ShortcutBinder.setMenuAccelerator(miDocument, ShortcutAction2.MAIN_MENU_EDIT_COPY_DOCUMENT);
            miDocument.setImage(copyImage);
            miDocument.addSelectionListener(new MoveListener(this));
        }

        if (cols.hasViewJson()) {
            MenuItem miView = new ActionMenuItem(contextMenu, SWT.PUSH);
            miView.setText("View Document (JSON)...");
            ShortcutBinder.setMenuAccelerator(miView, ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
            miView.setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
            miView.addSelectionListener(new LoadListener(this));
            appendSeparator = true;
        }

        if (cols.hasStepInto()) {
            if (appendSeparator) {
                new MenuItem(contextMenu, SWT.SEPARATOR);
                appendSeparator = false;
            }

            MenuItem miStepColumn = new ActionMenuItem(contextMenu, SWT.PUSH);
            miStepColumn.setText("Step Into Column");
            ShortcutBinder.setMenuAccelerator(miStepColumn, ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_COLUMN);
            miStepColumn.setImage(blankImage);
            miStepColumn.addSelectionListener(new DisableEmbeddedFieldsListener(this));
            contextMenu.setDefaultItem(miStepColumn);
        }

        if (cols.hasStepIntoIndividually()) {
            if (appendSeparator) {
                new MenuItem(contextMenu, SWT.SEPARATOR);
                appendSeparator = false;
            }
            MenuItem miStepCell = new ActionMenuItem(contextMenu, SWT.PUSH);
            miStepCell.setText("Step Into Individually");
            ShortcutBinder.setMenuAccelerator(miStepCell,
                    ShortcutAction2.MAIN_MENU_VIEW_STEP_INTO_CELL);
            miStepCell.setImage(blankImage);
            miStepCell.addSelectionListener(new EnableEmbeddedFieldsListener(this));
        }

        if (AppInfo.hasFeature(AppFeature.TOGGLE_EMBEDDED_FIELDS)
                && cols.firstEmbeddedFeature().isPresent()) {
            if (appendSeparator) {
                new MenuItem(contextMenu, SWT.SEPARATOR);
                appendSeparator = false;
            }

            MenuItem miToggleEmbedded = new ActionMenuItem(contextMenu, SWT.PUSH);
            // A feature other than show or hide leaves this item without text.
            switch ((DocsViewAction) cols.firstEmbeddedFeature().get()) {
                case COLLECTION_SHOW_EMBEDDED_FIELDS:
                    miToggleEmbedded.setText("Show Embedded Fields");
                    break;
                case COLLECTION_HIDE_EMBEDDED_FIELDS:
                    miToggleEmbedded.setText("Hide Embedded Fields");
                    break;
                default:
                    break;
            }
            ShortcutBinder.setMenuAccelerator(miToggleEmbedded,
                    ShortcutAction2.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS);
            miToggleEmbedded.setImage(blankImage);
            miToggleEmbedded.addSelectionListener(new HideEmbeddedFieldsListener(this));

            MenuItem miShowAllEmbedded = new ActionMenuItem(contextMenu, SWT.PUSH);
            miShowAllEmbedded.setText("Show All Embedded Fields");
            miShowAllEmbedded.setImage(blankImage);
            miShowAllEmbedded.addSelectionListener(new ShowEmbeddedFieldsListener(this));

            MenuItem miHideAllEmbedded = new ActionMenuItem(contextMenu, SWT.PUSH);
            miHideAllEmbedded.setText("Hide All Embedded Fields");
            miHideAllEmbedded.setImage(blankImage);
            miHideAllEmbedded.addSelectionListener(new ShowAllEmbeddedFieldsListener(this));
        }

        if (cols.hasStepOut()) {
            if (appendSeparator) {
                new MenuItem(contextMenu, SWT.SEPARATOR);
            }

            MenuItem miStepUp = new ActionMenuItem(contextMenu, SWT.PUSH);
            miStepUp.setText("Step Out");
            ShortcutBinder.setMenuAccelerator(miStepUp, ShortcutAction2.MAIN_MENU_VIEW_STEP_OUT);
            miStepUp.setImage(blankImage);
            miStepUp.addSelectionListener(new RestoreDefaultViewListener(this));
        }
    }

    @Override
    public void showDocumentMessage(DocumentField field, String message) {
        // no implementation needed
    }

    @Override
    public void openUpdateDialog(boolean allowEdit) {
        // not editable
    }

    @Override
    public void openDeleteDialog(boolean allowDelete) {
        // not editable
    }

    /**
     * Empty text restores the saved default. Otherwise a trailing " sec" is cut, so "10 sec" and
     * "10" both give 10, which becomes the threshold and the new saved default. Integer.parseInt
     * throws NumberFormatException for remaining text that is not a whole number.
     */
    final void applySlowText(String text) {
        if (text.isEmpty()) {
            resetSlowThreshold();
        } else {
            if (text.endsWith(" sec")) {
                text = text.substring(0, text.length() - 4);
            }
            int seconds = Integer.parseInt(text);
            setSlowThreshold(seconds);
            AppProperties.getInstance().setTaskMonitorSlowDefinition(seconds);
            AppProperties.getInstance().saveProperties();
        }
    }

    /**
     * "3 sec" matches the second item and selects it. "7 sec" matches none, so only the text is
     * set. In both cases the field is updated and the tab state saved.
     */
    final void setSlowThreshold(int seconds) {
        String formatted = String.format("%d sec", seconds);
        int index = slowSecondsCombo.indexOf(formatted);
        if (index >= 0) {
            slowSecondsCombo.select(index);
        }
        slowSecondsCombo.setText(formatted);

        this.slowThresholdSec = seconds;
        saveOwnState();
    }

    private void resetSlowThreshold() {
        setSlowThreshold(AppProperties.getInstance().getTaskMonitorSlowDefinition());
    }

    private boolean isAllDatabases() {
        return ALL_DATABASES.equals(dbName);
    }

    private boolean isAllCollections() {
        return ALL_COLLECTIONS.equals(collectionName);
    }

    /**
     * Builds the snapshot for a saved tab: panel details, the database and collection only when
     * specific, all option values and connection info. The restore constructor reads the same keys
     * back.
     */
    public final TaskMonitorTab captureState() {
        TaskMonitorTab tab = new TaskMonitorTab();
        tab.accept(filterPanel);
        if (!isAllDatabases()) {
            tab.put2("database", dbName);
        }
        if (!isAllCollections()) {
            tab.put2("collection", collectionName);
        }
        saveOptions(tab);
        addConnectionInfo(tab);
        return tab;
    }

    /**
     * Key names written here must match those read by restoreOptions.
     */
    private void saveOptions(TaskMonitorTab tab) {
        tab.put2("showOnlySlowOps", showSlowOpsButton.getSelection());
        tab.put2("showSlowOpsFor", slowThresholdSec);
        tab.put2("retainExpired", retainExpiredButton.getSelection());
        tab.put2("keepExpiredFor", keepExpiredCombo.getText());
        // the own-ops button only exists for servers that support it
        tab.put2("showOnlyOwnOps", showOwnOpsButton != null && showOwnOpsButton.getSelection());
        tab.put2("showSysOps", showSysOpsButton.getSelection());
        tab.put2("updateFrequency", updateFrequencyCombo.getText());

        tab.put2("filterNone", noneFilterItem.getSelection());
        tab.put2("filterUpdate", updateFilterItem.getSelection());
        tab.put2("filterInsert", insertFilterItem.getSelection());
        tab.put2("filterQuery", queryFilterItem.getSelection());
        tab.put2("filterGetMore", getMoreFilterItem.getSelection());
        tab.put2("filterRemove", removeFilterItem.getSelection());
        tab.put2("filterKillCursors", killCursorsFilterItem.getSelection());

        // A null active type is saved as TABLE, so a restore always finds a valid name.
        ViewType viewType = resultsView.getActiveType();
        if (viewType == null) {
            viewType = ViewType.TABLE;
        }
        tab.put2("resultsTabFolderViewType", viewType.name());

        tab.put2("pageSize", pageSize);
    }

    /**
     * Runs inside the restore constructor, before any connection exists. The Boolean and Integer
     * casts unbox, so a null stored value throws NullPointerException.
     */
    private void restoreOptions(TaskMonitorTab content) {
        showSlowOpsButton.setSelection((Boolean) content.get("showOnlySlowOps"));
        setSlowThreshold((Integer) content.get("showSlowOpsFor"));
        retainExpiredButton.setSelection((Boolean) content.get("retainExpired"));
        // The retention is looked up by its saved label text, and the combo is then selected by
        // the same text.
        expiredRetainMillis = (Integer) RETAIN_OPTIONS.get(content.get("keepExpiredFor"));
        keepExpiredCombo.select(keepExpiredCombo.indexOf((String) content.get("keepExpiredFor")));
        if (showOwnOpsButton != null) {
            showOwnOpsButton.setSelection((Boolean) content.get("showOnlyOwnOps"));
        }
        showSysOpsButton.setSelection((Boolean) content.get("showSysOps"));

        noneFilterItem.setSelection((Boolean) content.get("filterNone"));
        updateFilterItem.setSelection((Boolean) content.get("filterUpdate"));
        insertFilterItem.setSelection((Boolean) content.get("filterInsert"));
        queryFilterItem.setSelection((Boolean) content.get("filterQuery"));
        getMoreFilterItem.setSelection((Boolean) content.get("filterGetMore"));
        removeFilterItem.setSelection((Boolean) content.get("filterRemove"));
        killCursorsFilterItem.setSelection((Boolean) content.get("filterKillCursors"));

        // The snapshot is taken after all the selections above are restored, and the lock then
        // follows the restored system-ops flag.
        sysOpsToggle.snapshot = new SelectionSnapshot(this);
        sysOpsToggle.applyLockState((Boolean) content.get("showSysOps"));

        updateFrequencyCombo.setText((String) content.get("updateFrequency"));
        // A saved period above 0 starts the timer; "Don't refresh" leaves none running.
        if ((Integer) UPDATE_INTERVALS.get(content.get("updateFrequency")) > 0) {
            startRefreshTimer((Integer) UPDATE_INTERVALS.get(content.get("updateFrequency")));
        }

        // Page size and view type are read only from version 2 and later snapshots; older ones
        // keep the defaults.
        if (content.getVersion() >= 2) {
            setPageSizeText((Integer) content.get("pageSize"));
            String viewText = (String) content.get("resultsTabFolderViewType");
            if (viewText != null) {
                ViewType value = ViewType.valueOf(viewText);
                switch (value) {
                    case TABLE:
                        // TABLE goes through checkRedo, which also records the view type, while
                        // TREE and JSON only switch the view.
                        checkRedo(false);
                        break;
                    case TREE:
                        resultsView.showTree();
                        break;
                    case JSON:
                        resultsView.showJson();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The application state for this tab is the snapshot that captureState builds.
     */
    public AppState getState() {
        return captureState();
    }
}
