/*
 * Shows a collection's recorded successful operations in a sortable table and lets the user
 * restore the documents an entry captured, remove one entry or empty the whole history. With a
 * live connection the tab builds a header, a toolbar, the history table and a lower tab folder
 * holding a document preview panel and a conflicts panel; without one it shows only a centred
 * message, and a StackLayout decides which of these is visible. Selecting a row fills whichever
 * lower panel is showing, and fetched conflict data is cached per entry id. A restore takes one of
 * three paths from the row's conflict state: run a diff first, insert directly, or resolve
 * already-known conflicts in a dialog; on success it deletes the history entry. Results from
 * futures are posted back to the display thread, and each posted block checks first whether the
 * tab has been disposed.
 */
package app.collection.history.ui;

import static t3.utils.widgets.SwtUtils.asyncExecOnDisplay;
import static t3.utils.widgets.SwtUtils.createSeparator;
import static t3.utils.widgets.SwtUtils.createTabFolder;
import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;
import static t3.utils.widgets.SwtUtils.nextAlignment;
import static t3.utils.widgets.SwtUtils.mirrorAlignmentForPlatform;
import static t3.utils.widgets.SwtUtils.scaleX;

import java.util.concurrent.CompletableFuture;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.history.DialogRunnable;
import app.history.DiffSet;
import app.task.ActionExecutor;
import app.task.RequestBuilder;
import app.task.TaskContext;
import app.capture.ActionType;
import app.capture.CaptureId;
import app.storage.executor.StorageExecutor;
import app.db.sqlite.DatabaseNameBuilder;
import app.sync.changelog.OperationRecord;
import t3.store.client.CollectionStore;
import t3.store.client.StoreException;
import t3.conflicts.panels.ActionPreviewPanel;
import t3.conflicts.panels.RestoreConflictsPanel;
import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatcher;
import app.compare.FieldSelection;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import t3.eldanex.gui.database.ConnectionEventListener;
import app.utils.DbObjectType;
import app.utils.StartupSettings;
import app.utils.TabCloseUtils;
import app.utils.TextUtils2;
import app.utils.InterruptedTaskException;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.ProgressBarPanel;
import t3.utils.findquery.ToolContext;
import app.utils.docsview.FocusCellProvider;
import app.utils.docsview.FocusableTableViewer;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.DatabaseObjectNode;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.ColorProvider;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.AbstractTab;
import t3.utils.dock.tabs.TabItem2;

public class CollectionHistoryTab extends AbstractTab implements ConnectionEventListener, Validatable, ColorProvider {

    private final String databaseName;
    /**
     * Not final because onIndexCreated replaces it when a matching node event arrives; the header,
     * the title and the saved state then follow the new value.
     */
    String collectionName;

    /**
     * Holds either the full history view or a message composite; whichever is assigned to
     * topControl is the one shown.
     */
    private final StackLayout stackLayout;
    private ResizableSashForm sashForm;
    Connection3 connection;
    private CollectionStore collectionService;
    /**
     * Performs the document insertion itself; its isInProgress drives the toolbar and the close
     * check, and while the tab folder is hidden it can also hold an insertion context to finish
     * later.
     */
    DocumentInsertionController restoreOperation;

    /**
     * Backing list of ConflictRow objects, handed to the viewer once as its input; reloads clear
     * and refill this same instance and then refresh the viewer rather than setting a new input.
     */
    private final List historyRows = new ArrayList<>();

    /**
     * Diff and conflict results keyed by history entry id; an empty lookup is what
     * restoreDocuments reports as stale data for rows already marked as conflicting.
     */
    final ExpiringCache conflictInfoCache;
    ProgressBarPanel progressDialog;
    private final ToolContext hostContext;

    /**
     * Runs the diff that decides whether a restore conflicts; it is cancelled while still running
     * when another row is selected, when the interrupt dialog is confirmed or when the tab is
     * closed.
     */
    ActionExecutor restoreTask;
    private DatabaseInfoBar headerBar;

    Table historyTable;
    FocusableTableViewer historyViewer;
    TabFolder2 actionTabs;
    ToolItem refreshItem;
    ToolItem restoreItem;
    private ToolItem removeItem;
    ToolItem emptyItem;
    Button reloadButton;

    ActionPreviewPanel documentsPanel;
    RestoreConflictsPanel collectionPanel;

    /**
     * Column the table is currently sorted by, or null when no sort is active; sortByColumn
     * compares the clicked column with it to decide between starting a new sort and moving to the
     * next direction.
     */
    private TableColumn sortColumn;

    /**
     * Builds a tab with a live connection and then activates it; StoreException or
     * TimeoutException from setting up the history store reach the caller instead of a tab being
     * returned.
     */
    public static CollectionHistoryTab create(
            Composite parent,
            TabItem2 tabItem,
            ToolContext toolContext,
            Connection3 connection,
            String databaseName,
            String collectionName) throws StoreException, TimeoutException {
        var tab = new CollectionHistoryTab(parent, tabItem, toolContext, connection, databaseName, collectionName);
        tab.activate();
        return tab;
    }

    // constructor for a tab with a live connection: builds the full history view.
    private CollectionHistoryTab(
            Composite parent,
            TabItem2 tabItem,
            ToolContext toolContext,
            Connection3 connection,
            String databaseName,
            String collectionName) throws TimeoutException, StoreException {

        // The connection goes to the base class up front; the message-only constructor passes null
        // and receives its connection later.
        super(parent, SWT.NONE, connection);

        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.hostContext = toolContext;
        this.conflictInfoCache = new ExpiringCache();

        stackLayout = new StackLayout();
        this.setLayout(stackLayout);

        // initialize relies on stackLayout already being set, because it ends by making the new
        // content the top control.
        initialize(tabItem, toolContext, connection, databaseName);
    }

    // constructor for tabs that only display a message: history is unavailable
    // for shared connections, or the tab has to be reloaded after session restore.
    private CollectionHistoryTab(
            Composite parent,
            TabItem2 tabItem,
            ToolContext toolContext,
            String databaseName,
            String collectionName,
            boolean unavailable) {
        // Starts without a connection: a restored tab gets it only after this constructor returns,
        // and reload refuses to run while it is still null.
        super(parent, SWT.NONE, null);

        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.hostContext = toolContext;
        this.conflictInfoCache = new ExpiringCache();

        tabItem.setText("Collection History");

        this.stackLayout = new StackLayout();
        this.setLayout(stackLayout);

        // unavailable comes from the saved isConnectionShared flag; false shows the reload prompt
        // instead.
        if (unavailable) {
            showUnavailableMessage();
        } else {
            showSessionRestoreMessage();
        }
    }

    /**
     * validate writes its verdict into the useSsl flag of a throwaway settings object, where true
     * means the tab must stay open. Example: with no task running it sets false and the tab
     * closes; with a restore running and the dialog declined it sets true and closing is refused.
     */
    @Override
    public boolean canClose() {
        final StartupSettings startupSettings = new StartupSettings();
        validate(startupSettings);
        return !startupSettings.useSsl;
    }

    @Override
    public void validate(StartupSettings startupSettings) {
        // A restore counts as running if the diff task has not stopped or the insertion controller
        // reports progress; either one alone brings up the confirmation.
        boolean isOperationInProgress = ((restoreTask != null) && !restoreTask.isStopped()) || (restoreOperation != null && restoreOperation.isInProgress());
        if (isOperationInProgress) {
            boolean res = MessageDialogs.confirmWithLabel(this.getShell(), "Close tab", "A document restore operation is currently running.\n\nDo you want to interrupt it and close the tab?", "Interrupt and Close");
            if (res) {
                // Both the diff task and the insertion are cancelled, so neither keeps working for
                // a tab that is about to close.
                if ((restoreTask != null) && !restoreTask.isStopped()) restoreTask.cancel();
                if (restoreOperation.isInProgress()) {
                    restoreOperation.cancel();
                }
            }

            // The answer is inverted: confirming the interrupt allows closing, declining it keeps
            // the tab.
            startupSettings.useSsl = !res;

        } else {
            startupSettings.useSsl = false;
        }
    }

    @Override
    protected void refreshTitle() {
        final TabItem2 tabItem = getTabItem();
        // The tooltip is set only while the tab item still exists; a disposed or null item is
        // skipped without notice.
        if (isWidgetDisposedOrNull(tabItem))
            return;

        TabCloseUtils.setTabTooltip(
                tabItem,
                DbObjectType.COLLECTION_HISTORY,
                Connection3.getStyledNameLabel(connection, databaseName),
                Connection3.getStyledFieldLabel(connection, databaseName, collectionName)
        );
    }

    @Override
    public Color getColor() {
        if (connection == null)
            return null;

        // A colour configured for this collection's history tab wins; otherwise the collection's
        // own colour is used, looked up under the system group or the normal collections group
        // depending on the collection.
        Color color = connection.getColorSettings().findColor(getDatabaseName(), getCollectionName(), "$CollectionHistory");
        if (color != null)
            return color;
        return connection.getColorSettings().findColor(getDatabaseName(), Connection3.isSystemCollection(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections", getCollectionName());
    }

    
    /**
     * Always false, so a history tab is never treated as pinned.
     */
    public boolean isPinned() {
        return false;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public void onIndexCreated(Connection3 mongoConnection, DatabaseNode newDatabase, DatabaseObjectNode idx, String textNodeName) {
        // The listener can fire after the tab is gone, so a disposed tab ignores the event.
        if (isWidgetDisposedOrNull(this))
            return;

        if (mongoConnection != null && newDatabase != null && idx != null) {
            // Acts only when the event names this tab's connection, database and current
            // collection; the node's text then becomes the collection name. Example: a tab on
            // database "shop", collection "orders" receives an event for the same connection and
            // database with node "orders" and text "orders2", and switches to "orders2".
            if (getCollectionName() != null && connection.getId().equals(mongoConnection.getId()) && getDatabaseName().equals(newDatabase.getName())
                    && getCollectionName().equals(idx.getName())) {
                this.collectionName = textNodeName;

                this.headerBar.setCollectionText(textNodeName);
                this.headerBar.layout(true, true);

                saveOwnState(); // keep the saved state in line with the new collection name.
            }
        }

        // The title is refreshed on every call that reaches here, including events that did not
        // match this tab.
        refreshTitle();
    }

    @Override
    public Connection3 getConnection() {
        return connection;
    }

    @Override
    public AppState captureState() {
        // Two entries are stored, the tab's own values and the connection id; the state-based
        // constructor reads them back through keys with the "CollectionHistoryTabState." prefix
        // and through "sourceConnectionId".
        final HistoryTabFactory res = new HistoryTabFactory();
        res.put2("CollectionHistoryTabState", toMap());
        // Requires connection to be set, since its id is what lets a restored tab find the
        // connection again.
        res.put2("sourceConnectionId", connection.getId().toString());
        return res;
    }

    ///////////////////////////////////////////////////////
    private void createHeader(Composite parent) {
        final Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.swtDefaults().spacing(8, 5).build());
        headerComposite.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // The header bar is kept in a field so onIndexCreated can change its collection text
        // later.
        headerBar = DatabaseInfoBar.create(headerComposite, connection, this.getDatabaseName(), getCollectionName(), NodeKind.COLLECTION, Optional.empty());
    }

    private void createToolbar(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayout(GridLayoutBuilder.swtDefaults().spacing(0, 5).build());
        content.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        final Composite toolBarComp = new Composite(content, SWT.NONE);
        toolBarComp.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
        toolBarComp.setLayout(FormLayouts.createGridLayout(1));

        final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarComp);
        toolBar.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build());

        // Create toolbar items
        refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
        refreshItem.setText("Refresh");
        // Refresh is the only item enabled at start; the other three wait for updateButtonStates,
        // which first runs after the initial history load.
        refreshItem.addSelectionListener(new ConflictRefreshListener(this));

        restoreItem = new ToolItem(toolBar, SWT.PUSH);
        restoreItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
        restoreItem.setText("Restore documents");
        // Stays disabled until a row is selected while no insertion is running.
        restoreItem.setEnabled(false);
        restoreItem.addSelectionListener(new RunActionListener(this));

        removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
        removeItem.setText("Remove from history");
        removeItem.setEnabled(false);
        removeItem.addSelectionListener(new HistoryResetListener(this));

        emptyItem = new ToolItem(toolBar, SWT.PUSH);
        emptyItem.setImage(IconRegistry2.getIcon(GuiIcon.Broom));
        emptyItem.setText("Empty history for this collection");
        emptyItem.setEnabled(false);
        emptyItem.addSelectionListener(new RefreshHistoryListener(this));
    }

    private void createHistoryTable(Composite parent) {

        // This bordered composite gets the TableColumnLayout set below, which works only while the
        // table is the composite's sole child.
        Composite content = new Composite(parent, SWT.BORDER);
        content.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        // table and viewer have to exist before the focus cell provider is created.
        historyTable = (Table) WidgetFactory2.tableFactory.createWidget(content);
        historyTable.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        //////////////////////////////////////////////////////
        historyViewer = new FocusableTableViewer(historyTable);
        final FocusCellProvider cellProvider = new FocusCellProvider(historyViewer);

        final TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(historyViewer, cellProvider);
        historyViewer.setFocusCellManager(focusCellManager);

        ColumnEditorActivation actvSupport = new ColumnEditorActivation(historyViewer);
        // Cell editing is wired to the focus cell manager with vertical tabbing and keyboard
        // activation; the activation object decides which events start an edit.
        TableViewerEditor.create(historyViewer, focusCellManager, actvSupport,
                ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
        //////////////////////////////////////////////////////
        // Create table columns
        TableViewerColumn actionTypeColumn = new TableViewerColumn(historyViewer, SWT.LEFT);
        actionTypeColumn.setLabelProvider(new ActionTypeLabelProvider(this));
        actionTypeColumn.getColumn().setText("Action type");
        actionTypeColumn.getColumn().setWidth(100);
        actionTypeColumn.getColumn().setResizable(true);
        // Each header click goes through sortByColumn with that column's comparator; action types
        // compare by their string form, so they sort alphabetically by name.
        actionTypeColumn.getColumn().addSelectionListener(new HistorySortListener(this, actionTypeColumn, Comparator.comparing((ConflictRow r) -> String.valueOf(r.document.getActionType()))));

        TableViewerColumn countColumn = new TableViewerColumn(historyViewer, SWT.LEFT);
        countColumn.setLabelProvider(new CountLabelProvider(this));
        countColumn.getColumn().setText("Count");
        countColumn.getColumn().setWidth(100);
        countColumn.getColumn().setResizable(true);
        // Count sorts numerically, so 9 comes before 10, where a text sort would put it after.
        countColumn.getColumn().addSelectionListener(new HistorySortListener(this, countColumn, Comparator.comparingInt((ConflictRow r) -> r.document.getCount())));

        TableViewerColumn changePerformedOnColumn = new TableViewerColumn(historyViewer, SWT.LEFT);
        changePerformedOnColumn.setLabelProvider(new DateColumnLabelProvider(this));
        changePerformedOnColumn.getColumn().setText("Change performed on");
        changePerformedOnColumn.getColumn().setWidth(500);
        changePerformedOnColumn.getColumn().setResizable(true);
        changePerformedOnColumn.getColumn().addSelectionListener(new HistorySortListener(this, changePerformedOnColumn, Comparator.comparing((ConflictRow r) -> r.document.getTime())));

        TableViewerColumn sizeColumn = new TableViewerColumn(historyViewer, SWT.LEFT);
        sizeColumn.setLabelProvider(new IdLabelProvider(this));
        sizeColumn.getColumn().setText("Size");
        sizeColumn.getColumn().setWidth(500);
        sizeColumn.getColumn().setResizable(true);
        // The column titled Size sorts by each entry's length value.
        sizeColumn.getColumn().addSelectionListener(new HistorySortListener(this, sizeColumn, Comparator.comparingLong((ConflictRow r) -> r.document.getLength())));

        //we use the table column layout to keep the proportion among the columns on resize the widget.
        TableColumnLayout columnLayout = new TableColumnLayout();
        // Weights 1:1:2:2 give the date and size columns twice the share of spare width of the
        // first two; the second argument is each column's minimum width in pixels.
        columnLayout.setColumnData(actionTypeColumn.getColumn(), new ColumnWeightData(1, 100));
        columnLayout.setColumnData(countColumn.getColumn(), new ColumnWeightData(1, 100));
        columnLayout.setColumnData(changePerformedOnColumn.getColumn(), new ColumnWeightData(2, 500));
        columnLayout.setColumnData(sizeColumn.getColumn(), new ColumnWeightData(2, 500));

        content.setLayout(columnLayout);

        //allow to display table items.
        historyViewer.setContentProvider(new ListContentProvider(this));

        //allow to view differences of selected item.
        historyViewer.addSelectionChangedListener((event) -> {
            // Data is fetched only for selections made while the viewer has focus and something is
            // selected; the buttons are updated at the end in every case.
            if (historyViewer.isFocused() && !historyViewer.getSelection().isEmpty()) {

                // A still-running restore diff is cancelled before the panel loads data for the
                // newly selected row.
                if (restoreTask != null && !restoreTask.isStopped())
                    restoreTask.cancel();

                // Only the first selected row is used; the viewer's input holds ConflictRow
                // objects only.
                ConflictRow row = (ConflictRow) historyViewer.getStructuredSelection().getFirstElement();
                Control selected = actionTabs.getSelection().getControl();

                // What gets loaded depends on which lower tab is showing, the preview tab or the
                // conflicts tab.
                if (selected instanceof ActionPreviewPanel) {
                    ActionPreviewPanel previousDocs = (ActionPreviewPanel) selected;

                    // Delete entries show their stored documents directly by entry id, while
                    // update entries need a fetch followed by a comparison; rows of other action
                    // types leave the preview as it is.
                    if (row.document.getActionType() == ActionType.Delete) {
                        DialogRunnable.runWithErrorDialog(
                                () -> previousDocs.showDocs(row.document.getColumn()),
                                this.getShell()
                        );

                    } else if (row.document.getActionType() == ActionType.Update) {
                        DialogRunnable.runWithErrorDialog(
                                () -> previousDocs.startFetch(row).handle((taskContext, ex) -> {
                                    asyncExecOnDisplay(() -> {
                                        if (isWidgetDisposedOrNull(this)) {
                                            return;
                                        }

                                        if (ex != null) {
                                            // An InterruptedTaskException is not reported; every
                                            // other failure opens an error dialog.
                                            if (!(ex instanceof InterruptedTaskException))
                                                MessageDialogs.showError(this.getShell(), "Error", ex);

                                        } else {
                                            previousDocs.showComparison(taskContext, row);
                                        }

                                        // Runs after both success and failure, so the buttons
                                        // reflect the end of the fetch.
                                        updateButtonStates();
                                    });
                                    return null;
                                }),
                                this.getShell()
                        );
                    }

                } else if (selected instanceof RestoreConflictsPanel) {
                    RestoreConflictsPanel conflictInfo = (RestoreConflictsPanel) selected;

                    updateButtonStates();

                    CaptureId documentId = row.document.getColumn();

                    // use cached conflict info if available, otherwise fetch it.
                    Optional<TaskContext> taskContext = conflictInfoCache.lookup(documentId);
                    // A cache hit shows the conflicts at once without a fetch; a miss starts a
                    // fetch and stores its result before showing it, so selecting the same entry
                    // again is served from the cache while the cache still holds it.
                    if (taskContext.isPresent()) {
                        conflictInfo.showConflicts(taskContext.get(), row);

                        updateButtonStates();
                    } else {
                        DialogRunnable.runWithErrorDialog(
                                () -> conflictInfo.startFetch(row).handle((result, ex) -> {
                                    asyncExecOnDisplay(() -> {
                                        if (isWidgetDisposedOrNull(this)) {
                                            return;
                                        }

                                        if (ex != null) {
                                            if (!(ex instanceof InterruptedTaskException)) {
                                                MessageDialogs.showError(this.getShell(), "Error", ex);
                                            }
                                        } else {
                                            // Cached before display so restoreDocuments can later
                                            // find this result by entry id.
                                            conflictInfoCache.put(result);
                                            conflictInfo.showConflicts(result, row);
                                        }
                                        updateButtonStates();
                                    });
                                    return null;
                                }),
                                this.getShell()
                        );
                    }
                }
            }
            updateButtonStates();
        });

        // The context menu is handed to HistoryMenuListener together with this tab, and that
        // listener handles the menu's events.
        final Menu menu = new Menu(historyTable);
        menu.addMenuListener(new HistoryMenuListener(this, menu));

        // Keyboard shortcuts mirror the toolbar: each is enabled only while its toolbar item is,
        // so a disabled action cannot be reached by key either.
        final ShortcutTable sTable = new ShortcutTable();
        sTable.forAction(ShortcutAction2.MAIN_MENU_VIEW_REFRESH_VIEW)
                .enabledWhen(() -> refreshItem.getEnabled())
                .perform(this::refresh);

        sTable.forKey(SWT.CR)
                .enabledWhen(() -> restoreItem.getEnabled())
                .perform(() -> {
                    // Enter restores the selected entry; the error dialog wrapper covers the
                    // StoreException that restoreDocuments can throw.
                    DialogRunnable.runWithErrorDialog(() -> restoreDocuments(), this.getShell());
                });

        sTable.forAction(ShortcutAction2.GENERAL_REMOVE_ITEM)
                .enabledWhen(() -> removeItem.getEnabled())
                .perform(this::removeSelectedEntry);

        // Shift+Delete empties the whole history, the same action as the broom item.
        sTable.forKeyCombination(SWT.SHIFT, SWT.DEL)
                .enabledWhen(() -> emptyItem.getEnabled())
                .perform(this::emptyHistory);

        ShortcutListeners.attachKeyListeners(historyTable, sTable);

        historyTable.setMenu(menu);

        historyViewer.setInput(historyRows);

        // The first load runs here, after the toolbar exists, because its deferred step calls
        // updateButtonStates, which reads the tool items.
        reloadHistory();
    }

    // sorts by the clicked column; repeated clicks on the same column cycle the direction until sorting is removed.
    void sortByColumn(TableViewerColumn targetColumn, Comparator comparator) {
        //Table column
        TableColumn column = targetColumn.getColumn();
        // Example: clicking Count sets the up direction and Count's comparator; clicking Count
        // again moves to the direction that nextAlignment gives next; clicking another column
        // starts over from up with that column's comparator.
        if(column != sortColumn) { //this column clicked first time here
            // Directions pass through mirrorAlignmentForPlatform on every read and write, so the
            // value checked below is in the same form as the one stored.
            historyTable.setSortDirection(mirrorAlignmentForPlatform(SWT.UP));
            historyTable.setSortColumn(column);
            // HistoryComparator wraps the column's comparator, and setting it replaces any sort
            // set earlier by another column.
            historyViewer.setComparator(new HistoryComparator(this, comparator));
            sortColumn = column;
        } else {
            int direction = nextAlignment(mirrorAlignmentForPlatform(historyTable.getSortDirection()));
            historyTable.setSortDirection(mirrorAlignmentForPlatform(direction));
            //remove sort order
            if(historyTable.getSortDirection() == mirrorAlignmentForPlatform(SWT.NONE)){
                historyTable.setSortColumn(null);
                historyViewer.setComparator(null);
                sortColumn = null;
            }
        }
        // Rows are re-sorted, or put back into list order, only by this refresh.
        historyViewer.refresh();
    }

    private void createActionPanels(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        content.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8, 0, 8).build());

        actionTabs = createTabFolder(content);
        actionTabs.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        // Switching between the lower tabs is handled by a separate listener that holds this tab.
        actionTabs.addSelectionListener(new EditSelectionListener(this));

        // The preview panel receives the history store, so initialize must create
        // collectionService before this runs.
        documentsPanel = new ActionPreviewPanel(actionTabs, SWT.NONE,
                connection, databaseName, collectionService, collectionName, getTabItem());
        // Results from either panel go into the shared cache, so a diff produced in one panel is
        // available to the other and to restoreDocuments.
        documentsPanel.addResultListener((c) -> conflictInfoCache.put(c));

        collectionPanel = new RestoreConflictsPanel(actionTabs, SWT.NONE, connection,
                databaseName, collectionName, getTabItem());
        collectionPanel.addResultListener((context) -> conflictInfoCache.put(context));
        // The toolbar is re-evaluated whenever the conflicts panel reports that it is done.
        collectionPanel.addDoneListener(() -> updateButtonStates());
    }

    /**
     * Only the visible lower panel is reset; the hidden one keeps whatever it last showed.
     */
    private void reloadSelectedPanel() {
        Control selected = actionTabs.getSelection().getControl();
        if (selected instanceof ActionPreviewPanel) {
            ActionPreviewPanel previousDocs = (ActionPreviewPanel) selected;
            previousDocs.resetView();

        } else if (selected instanceof RestoreConflictsPanel) {
            RestoreConflictsPanel conflictInfo = (RestoreConflictsPanel) selected;
            conflictInfo.resetView();
        }
    }

    /**
     * Example: an empty list turns off restore, remove and empty whatever is selected; rows
     * present with none selected leave only empty and refresh on; an insertion in progress turns
     * off all four.
     */
    final void updateButtonStates() {

        final boolean emptyTable = historyRows.isEmpty();
        final boolean oneSelected = !historyViewer.getSelection().isEmpty();
        // Only the insertion controller counts here; a running diff task does not disable any
        // button.
        final boolean runningTask = (restoreOperation != null && restoreOperation.isInProgress());

        restoreItem.setEnabled(!emptyTable && oneSelected && !runningTask);
        removeItem.setEnabled(!emptyTable && oneSelected && !runningTask);
        emptyItem.setEnabled(!emptyTable && !runningTask);
        refreshItem.setEnabled(!runningTask);
    }

    ///////////////////////////////////////////////////////

    //loading it from our database, showing entries on table.
    private void reloadHistory() {
        //first clear the table.
        historyRows.clear();

        // The list is already cleared at this point, so a failed listing leaves an empty table
        // instead of stale rows; the error dialog is posted to the display thread.
        try {
            // Lists only successful operations for this collection, and the rows keep the order
            // the store returns.
            final List<OperationRecord> items = collectionService.listSuccessful(collectionName);
            //add items
            for (final OperationRecord entry : items) {
                historyRows.add(new ConflictRow(this, entry));
            }
        } catch (StoreException e) {
            asyncExecOnDisplay(() ->
                    MessageDialogs.showError(this.getShell(), "Error", e));
        }

        //refresh view.
        asyncExecOnDisplay(() -> {
            // Refreshing the viewer and the buttons runs later on the display thread and is
            // skipped if the tab has been disposed by then.
            if (isWidgetDisposedOrNull(this))
                return;

            historyViewer.refresh();
            updateButtonStates();
        });

    }

    //delete the history entry and reload the table.
    private void removeEntry(CaptureId entryId) {
        // A failed removal is reported, but the table is still reloaded so it shows what the store
        // holds.
        try {
            collectionService.removeEntry(collectionName, entryId);
        } catch (StoreException e) {
            asyncExecOnDisplay(() ->
                    MessageDialogs.showError(this.getShell(), "Error", e));
        }

        reloadHistory();
    }

    /**
     * Reloads the rows, resets the visible panel and clears all cached conflict data, so no
     * conflict result from before the refresh is reused.
     */
    final void refresh() {
        reloadHistory();
        //clear all saved data.
        Control selected = actionTabs.getSelection().getControl();
        if (selected instanceof ActionPreviewPanel) {
            ActionPreviewPanel previousDocs = (ActionPreviewPanel) selected;
            previousDocs.resetView();

        } else if (selected instanceof RestoreConflictsPanel) {
            RestoreConflictsPanel conflictInfo = (RestoreConflictsPanel) selected;
            conflictInfo.resetView();
        }

        conflictInfoCache.clear();
    }

    final void removeSelectedEntry() {

        // A delete running on the collection blocks this action with a warning before any
        // confirmation is asked.
        if (isDeleteInProgress()) {
            showOperationError();
            return;
        }

        final boolean result = MessageDialogs.confirmYesNo(this.getShell(), "Remove from history",
                "This action will permanently delete the selected history entry.\n\n" +
                        "Are you sure you want to proceed?");

        if (!result)
            return;

        //get the first selected item of the table.
        TableItem[] selectedItems = historyTable.getSelection();
        // The selection is read only after the user confirms; with nothing selected, nothing is
        // removed.
        if (selectedItems.length == 0) return;

        ConflictRow row = (ConflictRow) selectedItems[0].getData();

        // removeEntry reloads the table itself, and the list is reloaded once more below; the
        // panel reset afterwards clears content that was shown for the removed row.
        removeEntry(row.document.getColumn());
        reloadHistory();
        reloadSelectedPanel();
    }

    final void emptyHistory() {
        if (isDeleteInProgress()) {
            showOperationError();
            return;
        }

        final boolean result = MessageDialogs.confirmYesNo(this.getShell(), "Empty history for this collection",
                "Are you sure you want to permanently clear all history items for this collection?\n\n" +
                        "This action cannot be undone.");
        if (!result)
            return;

        // The store is asked to delete only while the table shows rows; with an empty table the
        // method just reloads.
        if (!historyRows.isEmpty()) {

            DialogRunnable.runWithErrorDialog(() -> {
                collectionService.deleteCollection(collectionName);

            }, this.getShell());
        }

        reloadHistory();
        reloadSelectedPanel();
        updateButtonStates();
    }

    /**
     * Restores the documents of the selected history entry; the work runs asynchronously, and the
     * button update at the end happens as soon as that work has started, not when it finishes.
     */
    final void restoreDocuments() throws StoreException {
        if (isDeleteInProgress()) {
            showOperationError();
            return;
        }

        //get the selected element.
        final  ConflictRow selectedRow = getSelectedRow();

        // A selected row is required here; the Enter shortcut is enabled only while the restore
        // item is, and that item needs a selection. Example: an entry with count 3 asks to restore
        // 3, followed by the word from TextUtils2.pluralize.
        long docsCount = selectedRow.document.getCount();
        final boolean result = MessageDialogs.confirmOkCancelOnce(this.getShell(), "Restore documents",
                "This will restore " + docsCount + " " + TextUtils2.pluralize("document", docsCount) +  ".\n\n" +
                        "Would you like to continue?", "ddr_restore_documents");


        if (!result)
            return;

        // Logged with the document count once the user has confirmed, before any restore work
        // starts.
        TelemetryLogger.INSTANCE.logCollectionHistoryRestoreOperationInit(docsCount);

        // Both sides of the comparison name the same connection, database and collection, with
        // "{}" for both remaining text arguments.
        final CollectionConfig leftConf = new CollectionConfig(connection.getId(), databaseName,
                getCollectionName(), "{}", "{}");

        final CollectionConfig rightConf = new CollectionConfig(connection.getId(), databaseName,
                collectionName, "{}", "{}");

        final ComparisonConfig comparisonSettings = new ComparisonConfig(leftConf, rightConf,
                true,
                new FieldMatcher(),
                FieldSelection.ALL_FIELDS,
                new FieldMatcher(),
                new FieldMatcher());

        // Shared success path, posted to the display thread: it re-enables the lower tabs, closes
        // the progress panel and resets the visible panel. Every insertion path calls removeEntry
        // before running it, so the restored entry has left the history first.
        final Runnable handleSuccess = () -> {
            asyncExecOnDisplay(() -> {
                if (isWidgetDisposedOrNull(this))
                    return;

                actionTabs.setEnabled(true);

                this.progressDialog.finish2();
                reloadSelectedPanel();
            });
        };

        // Shared failure path; futures wrap exceptions, so the cause is what gets checked, and a
        // restore ended by an InterruptedTaskException closes without an error dialog.
        final Consumer<Throwable> onFailure = ex -> {
            asyncExecOnDisplay(() -> {
                if (isWidgetDisposedOrNull(this))
                    return;

                actionTabs.setEnabled(true);
                this.progressDialog.finish2();

                //suppress user-interrupted notification
                if (!(ex.getCause() instanceof InterruptedTaskException)) {
                    MessageDialogs.showError(this.getShell(), "Operation failure.", "Document restore process failed.", ex);
                }
            });
        };

        // Read once, so every callback below works on this entry even if the table selection
        // changes in the meantime.
        final CaptureId entryId = selectedRow.document.getColumn();
        final ActionType actionType = selectedRow.document.getActionType();


        // Unknown conflict state: a diff runs first, with the lower tabs disabled and the progress
        // panel shown until one of the shared paths closes them.
        if (selectedRow.conflictState == ConflictStatus.NOT_DEFINED) {
            //we will have to run a diff to see if we have conflicts.

            actionTabs.setEnabled(false);
            showProgressDialog();

            TaskContext context = new RequestBuilder()
                    .setConfig(comparisonSettings)
                    .setConnManager(connection)
                    .setTarget(entryId)
                    .setAction(actionType)
                    .build();

            // The diff runs asynchronously; its resulting context is cached before its change set
            // is checked, so the conflicts tab and a later restore can reuse it.
            restoreTask = new ActionExecutor(context);
            ((CompletableFuture<TaskContext>) restoreTask.executeAsync())
                    .thenAccept((resultContext) -> {
                        final DiffSet changeSet = resultContext.getChangeLog();

                        //adding to cache for later use.
                        conflictInfoCache.put(resultContext);

                        // A non-empty change set means conflicts; an empty one goes straight to
                        // insertAll for this entry.
                        if (!changeSet.isEmpty()) {
                            //we have conflicts.
                            asyncExecOnDisplay(() -> {
                                // The dialog opens only while the tab folder is visible; otherwise
                                // an InsertionContext carrying both shared callbacks is stored on
                                // the insertion controller, which is marked running, and the
                                // progress panel stays open.
                                if (getTabItem().getFolder().isVisible()) {

                                    final ResolveConflictsDialog dlg = new ResolveConflictsDialog(
                                            this.getShell(), getCollectionName(), connection,
                                            leftConf, rightConf, resultContext, getTabItem());

                                    // OK inserts with the mode, strategy and document choices made
                                    // in the dialog; any other result re-enables the tabs and
                                    // closes the progress panel, leaving the history entry in
                                    // place.
                                    int dialogCode = dlg.open();
                                    if (dialogCode == Window.OK) {
                                        restoreOperation
                                                .insertDocuments(actionType, entryId, dlg.getMode(),
                                                        dlg.getStrategy(), dlg.getInsertedDocs(),
                                                        dlg.getOverwrittenDocs(), dlg.getSkippedDocs())
                                                .thenAccept(duration -> {
                                                    removeEntry(entryId);
                                                    handleSuccess.run();
                                                })
                                                .exceptionally(ex -> {
                                                    onFailure.accept((Throwable) ex);
                                                    return null;
                                                });

                                    } else {
                                        actionTabs.setEnabled(true);
                                        progressDialog.finish2();
                                    }
                                } else {

                                    final InsertionContext insertionCtx = new InsertionContext(this, leftConf, rightConf,
                                            comparisonSettings, changeSet, handleSuccess, onFailure,
                                            entryId, actionType);


                                    restoreOperation.setRunning(true);
                                    restoreOperation.setContext(insertionCtx);
                                }
                            });

                        } else {
                            //lets go for insertion.
                            restoreOperation.insertAll(entryId, actionType)
                                    .thenAccept(duration -> {
                                        removeEntry(entryId);
                                        handleSuccess.run();
                                    })
                                    .exceptionally(ex -> {
                                        onFailure.accept((Throwable) ex);
                                        return null;
                                    });
                        }

                    })
                    .exceptionally(ex -> {
                        // A failure of the diff itself ends in the same failure path as a failed
                        // insertion.
                        onFailure.accept(ex);
                        return null;
                    });

        } else if (selectedRow.conflictState == ConflictStatus.NO_CONFLICTS) {
            // Already known to be conflict-free: the diff is skipped and insertion starts at once.
            actionTabs.setEnabled(false);
            showProgressDialog();

            //we have no conflicts.
            restoreOperation.insertAll(entryId, actionType)
                    .thenAccept(duration -> {
                        removeEntry(entryId);
                        handleSuccess.run();
                    })
                    .exceptionally(ex -> {
                        onFailure.accept((Throwable) ex);
                        return null;
                    });

        } else if (selectedRow.conflictState == ConflictStatus.CONFLICTS_EXIST) {
            //we have conflicts recorded in memory.
            Optional<TaskContext> taskContext = conflictInfoCache.lookup(entryId);
            // A row marked as conflicting needs its diff result from the cache; once a refresh has
            // cleared it, or the cache no longer holds it, the user is warned and nothing runs.
            if(taskContext.isEmpty()){
                MessageDialogs.showWarning(this.getShell(), "Stale data", "Current conflict resolution info " +
                        "is stale. You need to refresh it.");
                return;
            }

            // Here the dialog opens before the progress panel, so cancelling it changes nothing on
            // screen and the entry stays in the history.
            final ResolveConflictsDialog rescresolvedlg = new ResolveConflictsDialog(
                    this.getShell(), getCollectionName(), connection,
                    leftConf, rightConf, taskContext.get(), getTabItem());

            int dialogCode = rescresolvedlg.open();
            if (dialogCode == Window.OK) {
                actionTabs.setEnabled(false);
                showProgressDialog();

                restoreOperation
                        .insertDocuments(actionType, entryId, rescresolvedlg.getMode(),
                                rescresolvedlg.getStrategy(), rescresolvedlg.getInsertedDocs(),
                                rescresolvedlg.getOverwrittenDocs(), rescresolvedlg.getSkippedDocs())
                        .thenAccept(duration -> {
                            removeEntry(entryId);
                            handleSuccess.run();
                        })
                        .exceptionally(ex -> {
                            onFailure.accept((Throwable) ex);
                            return null;
                        });

            }

        }

        // Runs as soon as the work has been started; on success, removeEntry's reload refreshes
        // the buttons again later.
        updateButtonStates();

    }

    private void showProgressDialog() {
        // Each restore creates a new progress panel on the sash form's parent; progressDialog
        // always refers to the latest one, which the callbacks close with finish2.
        progressDialog = new ProgressBarPanel(this.sashForm.getParent());
        this.progressDialog.showMessage("Documents restoring");

        // Cancelling asks first; on confirmation it cancels the diff task if still running and the
        // insertion, then restores the tab the way the failure path does, without removing the
        // history entry.
        this.progressDialog.setCancelAction((Consumer<SelectionEvent>) (ev) -> {
            boolean interupt = MessageDialogs.confirmWithLabel(this.getShell(), "Interrupt restore operation",
                    "Interrupting the document restore operation will stop the running task. " +
                            "The documents that have\n" +
                            "already been restored will not be rolled back, and the " +
                            "Collection History entry will be kept.\n\n" +
                            "Do you want to interrupt anyway?",
                    "Interrupt");
            if (interupt) {
                if ((restoreTask != null) && !(restoreTask.isStopped())) restoreTask.cancel();
                restoreOperation.cancel();
                actionTabs.setEnabled(true);
                this.progressDialog.finish2();

                updateButtonStates();
            }
        });
    }


    //checks whether a delete operation is running on the collection.
    private boolean isDeleteInProgress() {
        // True while the storage executor reports activity on a table with this collection's name;
        // removing, emptying and restoring all check it first.
        return StorageExecutor.isTableActive(collectionName);
    }


    private void showOperationError() {
        MessageDialogs.showWarning(this.getShell(), "Operation Error",
                "Current operation can not be executed, because of ongoing " +
                        "'delete' operation from the collection '" + collectionName + "'");
    }


    //return the first found selected row.
    private ConflictRow getSelectedRow() {
        //get the first selected item of the table.
        TableItem[] selectedItems = historyTable.getSelection();
        // Returns null when nothing is selected; with several rows selected, only the first is
        // used.
        if (selectedItems.length == 0) return null;

        return (ConflictRow) selectedItems[0].getData();
    }

    //////////////////////////////////////////////////////////

    private void initialize(TabItem2 tabItem, ToolContext context,
                            Connection3 connection, String databaseName) throws TimeoutException, StoreException {
        // Called by the live constructor and again by reload on a message-only tab; each call
        // builds a new content composite and makes it the top control.
        tabItem.setControl(this);
        tabItem.setText("Collection History");
        tabItem.addDisposeListener(new DisposeCleanupListener(this));

        refreshTitle();

        // Registration with the results view is paired with unregistering on dispose, so it ends
        // with the tab.
        AppWindow.getInstance().getResultsView().register(this);
        addDisposeListener((ev) -> {
            AppWindow.getInstance().getResultsView().unregister(this);
        });

        // History store for this connection and database, created with a 3-second time limit; it
        // has to exist before the panels and the first table load use it.
        collectionService = new CollectionStore(new DatabaseNameBuilder(getConnection(), databaseName),
                3L, TimeUnit.SECONDS);

        // Created before any widgets because updateButtonStates and the restore paths read it.
        restoreOperation = new DocumentInsertionController(this, context, connection, databaseName);

        // Create main content
        Composite content = new Composite(this, SWT.NONE);
        content.setLayout(GridLayoutBuilder.fillDefaults().marginSize(0, 0).build());

        // Layout order: header, separator, then a vertical sash form with the toolbar and table
        // above and the action panels below.
        createHeader(content);

        createSeparator(content);

        sashForm = new ResizableSashForm(content, SWT.VERTICAL);
        sashForm.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        sashForm.setSashWidth(scaleX(8));

        Composite subForm = new Composite(sashForm, SWT.NONE);
        subForm.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());
        subForm.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 8, 0, 0).build());

        createToolbar(subForm);
        // The toolbar comes before the table because the table's first load schedules
        // updateButtonStates, which reads the tool items.
        createHistoryTable(subForm);
        createActionPanels(sashForm);

        // Set initial sash weights for 50:50 ratio
        sashForm.setWeights(new int[]{50, 50});

        // Selection changes in the tab folder go to a listener that holds this tab and its
        // connection.
        getTabFolder().addSelectionListener(new RestoreListener(this, connection));

        // The full view replaces any message composite on top; the old composite stays as a hidden
        // child.
        stackLayout.topControl = content;

        this.layout(true, true);
        saveOwnState();
    }


    /**
     * Message for shared connections: the labels sit in one grid column, and the grabbing spacers
     * above and below split the spare height so the icon and text stay vertically centred.
     */
    private void showUnavailableMessage() {
        final Composite content = new Composite(this, SWT.NONE);
        content.setLayout(GridLayoutBuilder.fillDefaults().build());
        content.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label upper_spacer = new Label(content, SWT.NONE);
        upper_spacer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label imageLabel = new Label(content, SWT.NONE);
        imageLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
        GridDataFactory.fillDefaults()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(false, false)
                .applyTo(imageLabel);

        final Label messageLabel = new Label(content, SWT.WRAP);
        messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        messageLabel.setAlignment(SWT.CENTER);
        messageLabel.setText("Collection History is not available for shared connections.");
        messageLabel.pack();

        content.layout();

        this.stackLayout.topControl = content;

        final Label lower_spacer = new Label(content, SWT.NONE);//push the whole content to the center.
        lower_spacer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

    }

    /**
     * Same centred layout as the shared-connection message, plus a reload button whose clicks go
     * to OpenHistoryListener.
     */
    private void showSessionRestoreMessage() {
        final Composite content = new Composite(this, SWT.NONE);
        content.setLayout(GridLayoutBuilder.fillDefaults().build());
        content.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label upper_spacer = new Label(content, SWT.NONE);
        upper_spacer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        final Label imageLabel = new Label(content, SWT.NONE);
        imageLabel.setImage(IconRegistry2.getIcon(GuiIcon.Info));
        GridDataFactory.fillDefaults()
                .align(SWT.CENTER, SWT.CENTER)
                .grab(false, false)
                .applyTo(imageLabel);

        final Label messageLabel = new Label(content, SWT.WRAP);
        messageLabel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        messageLabel.setAlignment(SWT.CENTER);
        messageLabel.setText("Session restore did not save the results of the current Collection History as " +
                "the original data set may be too large or outdated. You may reload this Collection History again " +
                "to display updated results.");
        messageLabel.pack();

        this.reloadButton = new Button(content, SWT.PUSH);
        this.reloadButton.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
        this.reloadButton.setText("Reload Collection History");
        this.reloadButton.setEnabled(true);
        this.reloadButton.addSelectionListener(new OpenHistoryListener(this));

        content.layout();

        this.stackLayout.topControl = content;

        final Label lower_spacer = new Label(content, SWT.NONE);//push the whole content to the center.
        lower_spacer.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    //builds the full history view once the connection is available.
    final void reload() throws TimeoutException, StoreException, IllegalStateException {
        // Fails fast on a message-only tab whose connection is still missing, for example when
        // restoreConnection found no match and left it null.
        if (this.connection == null) {
            throw new IllegalStateException("Mongo connection is not ready yet.");
        }

        initialize(getTabItem(), hostContext, connection, databaseName);
    }

    /**
     * Keys keep their insertion order in the LinkedHashMap; isConnectionShared falls back to false
     * with no connection, and the restoring constructor turns false into the reload prompt rather
     * than the shared-connection message.
     */
    private Map toMap() {
        final Map res = new LinkedHashMap<>();
        res.put("databaseName", databaseName);
        res.put("collectionName", collectionName);
        res.put("isConnectionShared", this.connection != null ? CollectionHistoryHelper.isSharedConnection(connection.getId()) : false);

        return res;
    }

    /**
     * Reads the saved id, parses it as a UUID and looks it up in the connection manager; a missing
     * or malformed id throws from UUID.fromString, while an id that is not found schedules the tab
     * to close and returns null.
     */
    private Connection3 restoreConnection(AppState state, String idKey) {
        //restore this connection
        String connId = (String) state.get(idKey);
        UUID connectionId = UUID.fromString(connId);

        Connection3 conn = AppWindow.getInstance().getConnectionManager().findConnection(connectionId);
        if (conn != null) {
            return conn;
        }

        // Closing is posted to the display thread, so the constructor finishes first and the tab
        // closes afterwards.
        closeTab();

        return null;
    }

    /**
     * Closes the tab once it is set up; used when its connection no longer exists.
     */
    private void closeTab() {
        asyncExecOnDisplay(() -> {
            TabItem2 item = getTabItem();
            if (!isWidgetDisposedOrNull(item)) {
                item.close(true);
            }
        });
    }

    //map-based constructor that knows how to deserialize data.
    CollectionHistoryTab(HistoryTabFactory state, KeyValues kvBag) throws StoreException, TimeoutException {
        // A restored tab always starts message-only: the connection manager is passed as the tool
        // context, and the saved shared flag picks which message is shown.
        this((Composite) kvBag.get("parent"), (TabItem2) kvBag.get("tabItem"),
                AppWindow.getInstance().getConnectionManager(),
                (String) state.get("CollectionHistoryTabState.databaseName"),
                (String) state.get("CollectionHistoryTabState.collectionName"),
                ((Boolean)state.getOrDefault(
                        "CollectionHistoryTabState.isConnectionShared", Boolean.valueOf(false))).booleanValue());


        // The connection is looked up only after construction, inside runTracked; if it is not
        // found it stays null and the tab is scheduled to close.
        this.runTracked(() -> {
            connection = this.restoreConnection(state, "sourceConnectionId");
        });

        // Lays out the message composite chosen by the delegated constructor.
        this.layout(true, true);
    }

}
