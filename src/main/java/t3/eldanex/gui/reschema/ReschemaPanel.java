/*
 * Builds and drives the editor for one reschema migration unit. The top of a vertical splitter
 * holds the source tree (the scanned schema of the unit's source collection) beside the target
 * tree (one RootNode per target collection), each with its own toolbar. The bottom holds tabs for
 * the log, an optional debug view and one JSON preview per target. Each edit to the target tree
 * changes the live targets map and then calls updateTarget, which rebuilds that target's
 * operations in the SampleManager and can push a deep copy of every target onto the undo history.
 * Scans and SampleManager output run off the display thread and are brought back with
 * asyncExecOnDisplay before any widget is touched. Log lines are only buffered by appendLog;
 * flushLog copies them into the widget, and the constructor schedules a FlushLogTask on a daemon
 * timer every 500 ms.
 */
package t3.eldanex.gui.reschema;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.bson.BasicBSONObject;
import org.bson.BsonArray;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.q.fieldchange.AddFieldDialog;
import t3.eldanex.gui.q.fieldchange.ChangeSourceDialog;
import t3.eldanex.gui.q.fieldchange.FieldTypeDialog;
import t3.eldanex.gui.q.fieldchange.FieldWizard;
import t3.eldanex.gui.q.fieldchange.RelatedCollectionDialog;
import t3.eldanex.gui.q.extract.ExtractFieldWizard;
import t3.eldanex.gui.q.addcollection.AddCollectionWizard;
import t3.eldanex.gui.q.addcollection.ForeignKeyType;
import t3.eldanex.gui.reschema2.ChangeFlowWizard;
import t3.eldanex.gui.reschema2.LookupSpec;
import t3.eldanex.gui.reschema2.MergeFlowWizard;
import t3.eldanex.gui.reschema2.ReschemaAction;
import t3.eldanex.gui.transform.Operation;
import t3.eldanex.gui.schema.tree.CollectionNode;
import t3.eldanex.gui.schema.tree.FieldNode;
import t3.eldanex.gui.schema.tree.ForeignKeyNode;
import t3.eldanex.gui.schema.tree.RootNode;
import t3.eldanex.gui.schema.tree.SchemaNode;
import t3.eldanex.gui.schema.tree.TreeNode;
import eldanex.mongodb.app.AppController;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ArrayUtils2;
import app.utils.Clipboard2;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import app.utils.state.StatefulObject;
import t3.utils.treeview.ViewNode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseObjectNode;
import app.utils.export.SqlColumnMapping;
import t3.utils.export.source2.ScanOptions;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.BusySpinner;
import app.utils.gui.ColumnEditorActivation;
import app.utils.gui.SpinnerFactory;
import app.utils.gui.SpinnerSize;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs2.NoticeConfig;
import t3.utils.gui.dialogs2.NoticeManager;
import t3.utils.gui.dialogs2.NoticeType;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.wizard.DialogHelper;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.LogTabFolder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.telemetry.TelemetryLogger;

public class ReschemaPanel extends Composite
{
    /**
     * Vertical split between the trees (top pane) and the log and preview tabs (bottom pane),
     * weighted 70 to 30 in buildLayout.
     */
    private ResizableSashForm splitter;
    private Composite sourcePane;

    /**
     * Tab folder for the Log tab, the DEBUG tab in debug builds, and one JsonTab per target
     * collection added by addTarget.
     */
    TabFolder2 logTabs;
    /**
     * Supplies the unit number shown in the titles of scan-finished and scan-failed notices.
     */
    private Supplier<?> unitNumber;

    /**
     * Receives target registrations and replayed operations, and emits log lines and per-target
     * output text. Each successful scan stops it and creates a new one, so listeners and targets
     * must then be registered again.
     */
    SampleManager schemaMonitor;
    MigrationUnit reschemaUnit;
    /**
     * Can be null when the connection is suppressed in an enclave state or connecting failed;
     * ensureConnection retries before Refresh and Customize rescans.
     */
    private Connection3 connection;

    /**
     * Runs after edits so the owner can react to the unit changing; many edit paths call it more
     * than once per action.
     */
    Runnable onChange;
    /**
     * Invoked with this panel when the user picks the notice action after a scan finishes, before
     * the scan-method wizard opens.
     */
    private Consumer<? super ReschemaPanel> onSelected;

    /**
     * Keyed by a lookup's "as" name, with a "from -> foreignField" description as value; filled
     * each time a merge lookup is added.
     */
    Map<String, String> fieldRenames = new HashMap<>();

    private ToolItem addTargetItem;

    TreeViewer sourceViewer;
    TreeViewer targetViewer;

    /**
     * When true, a single selection in the source tree disables all three custom-field buttons;
     * empty and multiple selections are not affected by it.
     */
    public boolean locked = false;

    /**
     * Null after a failed scan, and also before any scan when the unit has no stored source
     * schema.
     */
    DocumentField2 scannedSchema;

    /**
     * Paths of source fields that the user may rename or delete; updateSourceButtons compares
     * selected fields' paths against it.
     */
    Set<String> customFieldNames = new HashSet<>();

    /**
     * Live target schemas in the order they were added. restoreStateHandler replaces this map with
     * a new instance, so no code should keep the old reference across an undo or redo.
     */
    Map<CollectionRef, RootNode> targets;
    /**
     * Insertion order matches the order tabs were created; keys follow the same CollectionRef
     * equality as targets.
     */
    private Map<CollectionRef, JsonTab> targetTabs = new LinkedHashMap<>();

    List pendingFields;
    /**
     * Remembers which tree the user last looked at so refreshSelection reopens the same collection
     * in the main window.
     */
    private boolean sourceSelected = true;

    /**
     * Holds MapHolder snapshots pushed by publishTargets; undo and redo hand a snapshot to
     * restoreStateHandler.
     */
    UndoHistory history;
    private ToolItem undoItem;
    private ToolItem redoItem;

    /**
     * Stack whose top control is the scanning page, the stopping page or the page holding the
     * source tree.
     */
    Composite stackPane;
    StackLayout stackLayout;

    private Composite scanningPage;
    Composite stoppingPage;
    private Composite treePage;

    /**
     * Runs the asynchronous scan; scan passes it the limited document fetch and two callbacks for
     * success and failure.
     */
    ScanOptions scanner = new ScanOptions();

    BusySpinner scanSpinner;
    BusySpinner stopSpinner;

    private ToolItem changeSourceItem;
    private ToolItem changeTypeItem;
    private ToolItem addFieldItem;
    private ToolItem renameFieldItem;
    private ToolItem deleteFieldItem;
    private ToolItem moveUpItem;
    private ToolItem moveDownItem;
    private ToolItem moveToParentItem;
    private ToolItem embedItem;

    private ContentAssistHelper logText;

    private ContentAssistHelper debugText;

    /**
     * Buffered log text. It is filled on the display thread and trimmed to the last 10000 lines by
     * flushLog.
     */
    private List<String> logLines = new ArrayList<>();
    /**
     * Set by appendLog and clearLog, and cleared by flushLog, so a tick with no change does not
     * rewrite the widget.
     */
    private boolean logDirty = false;

    private Label targetCountLabel;
    private ToolItem relateItem;
    private ToolItem extractItem;
    private ToolItem unwindItem;
    private ToolItem flattenItem;
    private ToolItem addCustomFieldItem;
    private ToolItem renameCustomFieldItem;
    private ToolItem deleteCustomFieldItem;
    DragAndDropComposite sourceSelector;
    /**
     * Daemon timer that drives log flushing, so it does not keep the JVM alive; it is cancelled
     * when the panel is disposed.
     */
    private Timer sqlMonitorTimer;

    /**
     * Builds the widgets first because bindUndoRedoKeys, initSource and the toolbar logic all read
     * targetViewer, sourceViewer and the tool items.
     */
    public ReschemaPanel(Composite parent, Supplier<?> unitNumber, MigrationUnit unit, Runnable onChange, Consumer<? super ReschemaPanel> onSelected) {
        super(parent, 0);

        this.unitNumber = unitNumber;
        this.reschemaUnit = unit;
        this.onChange = onChange;
        this.onSelected = onSelected;

        // Both restore callbacks are separate instances of restoreStateHandler; each rebuilds
        // targets and tabs from a snapshot and then refreshes the undo buttons.
        this.history = new UndoHistory(restoreStateHandler(), restoreStateHandler(), this::updateUndoButtons, 10);

        buildLayout();
        bindUndoRedoKeys();

        // The schema and targets are read from the unit before initSource, which reads
        // scannedSchema only through the unit but uses targets through refreshTrees.
        scannedSchema = unit.getSourceSchema();
        targets = unit.getSchemas();

        // The task holds this panel; the 500 ms delay and period mean buffered log lines appear at
        // most about half a second late.
        FlushLogTask monitor = new FlushLogTask(this);
        sqlMonitorTimer = new Timer("SQL Export Monitor Timer Thread", true);
        sqlMonitorTimer.schedule(monitor, 500, 500);

        // Without this cancel the timer would keep firing flush tasks against a disposed panel.
        addDisposeListener((event) -> {
            sqlMonitorTimer.cancel();
        });

        // Must run last: it needs the viewers, tool items and schema fields set above.
        initSource();
    }

    /**
     * The key bindings live only on the target tree. Unlike undo() and redo(), these handlers call
     * history directly without the AppFeature.RESCHEMA check.
     */
    private void bindUndoRedoKeys()
    {
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.forBinding(ShortcutAction2.GENERAL_UNDO).bind(() -> {
            history.undo();
            onChange.run();
        });
        shortcuts.forBinding(ShortcutAction2.GENERAL_REDO).bind(() -> {
            history.redo();
            onChange.run();
        });

        ShortcutListeners.attachKeyListeners(targetViewer.getTree(), shortcuts);
    }

    private void buildLayout()
    {
        setLayout(GridLayoutBuilder.withoutSpacing().build());
        setLayoutData(LayoutDataBuilder.fillDefaults().build());

        // Children are added to the sash in creation order, so the source pane built next becomes
        // the upper part and the log pane the lower.
        splitter = new ResizableSashForm(this, SWT.VERTICAL);
        splitter.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());

        sourcePane = new Composite(splitter, SWT.NONE);
        sourcePane.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 8, 0).build());
        sourcePane.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 128).build());

        buildSourcePane(sourcePane);
        buildTargetPane(splitter);

        // Gives the trees 70 and the log tabs 30 of the available height.
        splitter.setWeights(new int[] { 70, 30 });

        // Must follow buildTargetPane, which creates logTabs.
        logTabs.addSelectionListener(new ContainerSelectionListener(this));
    }

    protected void buildTargetPane(Composite parent)
    {
        Composite pane = new Composite(parent, SWT.NONE);
        pane.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build());
        pane.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        // All tabs hang off this folder, including the per-target JsonTabs created later by
        // addTarget.
        this.logTabs = new LogTabFolder(pane, true);
        logTabs.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).build());

        logText =
            new ContentAssistHelper(logTabs, 0, LogLanguage.NO_LANGUAGE, 1);
        logTabs.addTab("Log", logText, false);

        // debugText exists only in debug builds; updateTarget checks AppInfo.isDebug() before
        // writing to it for the same reason.
        if (AppInfo.isDebug()) {
            debugText =
                new ContentAssistHelper(logTabs, 0, LogLanguage.NO_LANGUAGE, 1);
            logTabs.addTab("DEBUG", debugText, false);
        }
    }

    /**
     * Reloads the target tree from the current targets map while keeping the user's expanded
     * nodes, then refreshes the count label and button states.
     */
    final void refreshTrees()
    {
        // Expanded paths are saved before setInput because replacing the input collapses the tree.
        TreePath[] expandedTreePaths = targetViewer.getExpandedTreePaths();
        // The roots are passed as an array in the map's iteration order, so the tree shows targets
        // in the order they were added.
        RootNode[] rootNodes = targets.values().toArray(new RootNode[0]);
        targetViewer.setInput(rootNodes);
        targetViewer.refresh();
        targetViewer.setExpandedTreePaths(expandedTreePaths);

        // The count comes from the unit's target list, not from the targets map, so both must be
        // kept in step by callers.
        targetCountLabel.setText(reschemaUnit.getTargets().size() + TextUtils2.pluralize(" target collection", reschemaUnit.getTargets().size()));
        targetCountLabel.requestLayout();

        // Recomputes which toolbar items apply, because the old selection may now point at removed
        // or moved nodes.
        updateTargetButtons(((IStructuredSelection) targetViewer.getStructuredSelection()));
    }

    /**
     * Connects lazily using the source's connection id; it does nothing when a connection is
     * already held.
     */
    private void ensureConnection()
    {
        if (connection == null) {
            connection = AppWindow.getInstance().getConnections()
                .connectById(reschemaUnit.getSource().getConnectionId(), false);
        }
    }

    /**
     * Sets up the panel for the unit as loaded: connects to the source, fills the source tree,
     * creates the sample manager, replays the stored targets and operations, and records the first
     * undo snapshot.
     */
    private void initSource()
    {
        UUID connectionId = reschemaUnit.getSource().getConnectionId();
        AppController env = AppWindow.getInstance().getConnections();
        // A non-null current state is taken as working inside an enclave, where a connection
        // already marked suppressed is not retried.
        boolean usingEnclave = StatefulObject.currentState() != null;
        if (usingEnclave && env.isSuppressed(connectionId)) {
            connection = null;
        }
        else {
            connection =
                AppWindow.getInstance().getConnections().connectById(reschemaUnit.getSource().getConnectionId(), false);

            // A failed connect in that state marks the connection suppressed so later panels for
            // it skip the attempt.
            if (usingEnclave && connection == null) {
                env.suppressConnection(connectionId);
            }
        }

        // Without a stored source schema the source tree stays empty and Add target collection
        // stays disabled until a scan completes.
        if (reschemaUnit.getSourceSchema() != null) {
            sourceViewer.setInput(reschemaUnit.getSourceSchema().getChildren().toArray(new DocumentField[0]));
            addTargetItem.setEnabled(true);
        }

        refreshTrees();

        updateTargetButtons(((IStructuredSelection) targetViewer.getStructuredSelection()));

        // The manager may be created with a null connection. Its log lines arrive on another
        // thread, so each one is posted to the display thread before appendLog edits the buffer.
        schemaMonitor = new SampleManager(connection, reschemaUnit.getSource(), (line) -> {
            SwtUtils.asyncExecOnDisplay(() -> {
                appendLog(line);
            });
        });
        schemaMonitor.loadSamples();

        // Each stored target gets its tab and is registered with the manager before the unit's
        // operations are replayed onto them.
        for (CollectionRef ref : reschemaUnit.getTargets()){
            addTarget(ref);
        }

        for (Operation operation : reschemaUnit.getOperations()){
            schemaMonitor.applyOperation(operation);
        }

        // Listeners can only be bound once the tabs exist, since binding iterates targetTabs.
        bindTargetFieldListeners();

        // Pushes the loaded state as the first history entry, so undo cannot go back past the unit
        // as opened.
        publishTargets();

        refreshSourceBar();
    }

    /**
     * Only buffers text and marks the log dirty; the widget is updated later by flushLog on the
     * timer.
     */
    private void appendLog(String text)
    {
        logLines.add(text);
        logDirty = true;
    }

    /**
     * Clears the buffer; the widget empties on the next flush unless flushLog is called at once,
     * as scan does.
     */
    private void clearLog()
    {
        logLines.clear();
        logDirty = true;
    }

    /**
     * Writes the buffered log into the widget when something changed, keeping only the most recent
     * lines.
     */
    final void flushLog()
    {
        // The timer can fire after the widget is disposed, so the call returns quietly then.
        if (SwtUtils.isWidgetDisposedOrNull(logText)) {
            return;
        }

        if (!logDirty) {
            return;
        }

        int maxDisplayedLines = 10000;
        // Keeps the tail of the log. For example, 10005 buffered lines become entries 5 to 10004,
        // which is 10000 lines.
        if (logLines.size() > maxDisplayedLines) {
            logLines = logLines.subList(logLines.size() - maxDisplayedLines, logLines.size());
        }

        logText.setText(String.join("\n", logLines));
        // Scrolls the text so the last line is visible after each rewrite.
        logText.getTextWidget().setTopIndex(logLines.size() - 1);

        logDirty = false;
    }

    /**
     * Creates the preview tab for a target, registers the target with the sample manager, and
     * brings the new tab to the front. Output listeners are not bound here; callers run
     * bindTargetFieldListeners afterwards.
     */
    final void addTarget(CollectionRef ref)
    {
        JsonTab targetTab = new JsonTab(logTabs, ref);
        targetTabs.put(ref, targetTab);

        schemaMonitor.addTarget(ref);

        targetTab.selectTab();
    }

    /**
     * Disposes the target's tab if it has one, then always drops the target from the sample
     * manager.
     */
    private void removeTarget(CollectionRef ref)
    {
        if (targetTabs.containsKey(ref)) {
            targetTabs.get(ref).dispose();
            targetTabs.remove(ref);
        }

        schemaMonitor.removeTarget(ref);
    }

    /**
     * Routes each target's output text from the sample manager into that target's JsonTab. It must
     * run again after tabs change or a new manager is created, because listeners are registered
     * per manager and per reference.
     */
    final void bindTargetFieldListeners()
    {
        for (Entry<CollectionRef, JsonTab> entry : targetTabs.entrySet()) {
            CollectionRef ref = entry.getKey();
            schemaMonitor.setOutputListener(ref, (text) -> {
                // Output arrives off the display thread and may come after the tab was disposed or
                // replaced, so the tab is looked up again and checked when the update runs.
                SwtUtils.asyncExecOnDisplay(() -> {
                    if (targetTabs != null) {
                        JsonTab tab = targetTabs.get(ref);
                        if (tab != null && !tab.isDisposed()) {
                            targetTabs.get(ref).replaceText(text);
                        }
                    }
                });
            });
        }
    }

    /**
     * Builds the upper half of the panel as a two-column grid that fills row by row: titles, then
     * source bar and target bar, then the two toolbars, then the scan pages with the source tree
     * beside the target tree.
     */
    private void buildSourcePane(Composite parent)
    {
        Composite headingPane = new Composite(parent, SWT.NONE);
        headingPane.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).equalWidthColumns(true).spacing(8, 0).build());
        headingPane.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build());

        Label leftTitle = new Label(headingPane, SWT.NONE);
        leftTitle.setText("Reschema source");
        leftTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        leftTitle.setLayoutData(LayoutDataBuilder.create().build());

        Label rightTitle = new Label(headingPane, SWT.NONE);
        rightTitle.setText("Reschema target");
        rightTitle.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite sourceBar = new Composite(headingPane, SWT.NONE);
        sourceBar.setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 0, 5, 5).build());
        sourceBar.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());

        Composite sourcePanelParent = new Composite(sourceBar, SWT.NONE);
        sourcePanelParent.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).span(3, 1).build());
        sourcePanelParent.setLayout(GridLayoutBuilder.withoutSpacing().build());

        // The selector takes, in order, the label supplier, then callbacks for merge, refresh,
        // customize, copy-to-clipboard, and dropping tree nodes onto it.
        sourceSelector = new DragAndDropComposite(sourcePanelParent, ChangeSourceAction.CHANGE_MERGE_SOURCE, () -> {
            return reschemaUnit.getSource().getStyledName();
        }, () -> { // Merge
            // The wizard either picks a new source (CHANGE_SOURCE) or builds a lookup that merges
            // another collection into the current source.
            MergeFlowWizard w = new MergeFlowWizard(scannedSchema, reschemaUnit.getSource(), connection, reschemaUnit.getSource().getDatabaseName(),
                reschemaUnit.getSource().getCollectionName());

            if (new DialogHelper(getShell(), w).open() == Window.OK) {
                if (w.getAction() == ReschemaAction.CHANGE_SOURCE) {
                    // A collection counts as the same when collection name, database name and
                    // connection id all match an existing target.
                    if (targets.keySet().stream().anyMatch(o1 -> o1.getCollection().equals(w.getNewSource().getCollectionName()) && o1.getDatabase().equals(w.getNewSource().getDatabaseName()) && o1.getConnectionId().equals(w.getNewSource().getConnectionId()))) {
                        MessageDialogs.showError(getShell(), "Invalid Reschema source", "The source of a Reschema cannot be the same as a target.");
                        return;
                    }

                    switchSource(w.getNewSource(), w.getScanSettings());
                }
                else {
                    MigrationSource sourceInfo = reschemaUnit.getSource();
                    LookupSpec lookup = w.getLookup();

                    // A source that already merges collections gains one more lookup; a plain
                    // source is wrapped in a MergedSource with the same connection, database and
                    // collection.
                    if (sourceInfo instanceof MergedSource) {
                        ((MergedSource) sourceInfo).addLookup(lookup.toDocument());
                    }
                    else {
                        reschemaUnit.setSource(new MergedSource(sourceInfo.connectionId, sourceInfo.databaseName,
                            sourceInfo.getCollectionName(), lookup.toDocument()));
                    }

                    reschemaUnit.setScanSettings(w.getScanSettings());

                    // Records what the merged field came from, keyed by the lookup's output name.
                    fieldRenames.put(lookup.getAs(), lookup.getFrom() + " -> " + lookup.getForeignField());

                    // A merge keeps the current targets, so it rescans instead of calling scan
                    // with keepTargets false.
                    rescan(reschemaUnit.getSource(), reschemaUnit.getScanSettings());
                }

                refreshSourceBar();
            }
        }, () -> { // Refresh
            // Refresh reconnects if needed and rescans the current source with the current
            // settings, keeping targets.
            ensureConnection();
            rescan(reschemaUnit.getSource(), reschemaUnit.getScanSettings());
        }, () -> { // Customize
            // Customize lets the user change the scan settings; the new settings are stored on the
            // unit before the rescan.
            FieldWizard w =
                new FieldWizard("Change scan method", false, true, true, reschemaUnit.getScanSettings());
            if (new DialogHelper(getShell(), w).open() == Window.OK) {
                reschemaUnit.setScanSettings(w.getOptions());
                ensureConnection();
                rescan(reschemaUnit.getSource(), reschemaUnit.getScanSettings());
            }
        }, () -> { // Copy to clipboard
            // Copies the source's display name to the clipboard.
            Clipboard2.copyText(reschemaUnit.getSource().getDisplayName());
        }, (Consumer<List>) nodes -> {
            if (nodes.size() == 1) {
                t3.utils.treeview.TreeNode node = (t3.utils.treeview.TreeNode) nodes.get(0);
                // A view is always switched to directly as the new source after choosing a scan
                // method, with no conflict check against targets.
                if (node instanceof ViewNode) {
                    FieldWizard w =
                        new FieldWizard("Choose a scan method", false, true, true, reschemaUnit.getScanSettings());
                    if (new DialogHelper(getShell(), w).open() == Window.OK) {
                        switchSource(
                            new CollectionSource(node.getConnection().getId(), ((DatabaseObjectNode) node).getDatabaseName(),
                                node.getName()),
                            w.getOptions());
                    }
                }
                if (node instanceof CollectionNode3) {
                    CollectionNode3 collection = (CollectionNode3) node;
                    // Views are already handled by the ViewNode branch, so a collection node that
                    // is a view stops here.
                    if (collection.isView()) {
                        return;
                    }

                    // This local shadows the panel's connection field; the wizard below receives
                    // the current source connection as this.connection and the dropped one
                    // separately.
                    Connection3 connection = node.getConnection();
                    String database = collection.getDatabaseName();
                    String name = node.getName();
                    if (targets.keySet().stream().anyMatch(o1 -> o1.getCollection().equals(name) && o1.getDatabase().equals(database) && o1.getConnectionId().equals(connection.getId()))) {
                        MessageDialogs.showError(getShell(), "Invalid Reschema source", "The source of a Reschema cannot be the same as a target.");
                        return;
                    }

                    // The flow wizard chooses between replacing the source with the dropped
                    // collection and merging it into the current source by a lookup.
                    ChangeFlowWizard w = new ChangeFlowWizard(scannedSchema, reschemaUnit.getSource(), this.connection, reschemaUnit.getSource().getDatabaseName(), reschemaUnit.getSource().getCollectionName(), connection, database, name);
                    if (new DialogHelper(getShell(), w).open() == Window.OK) {
                        if (w.getAction() == ReschemaAction.CHANGE_SOURCE) {
                            switchSource(
                                    new CollectionSource(node.getConnection().getId(), ((DatabaseObjectNode) node).getDatabaseName(),
                                            node.getName()),
                                    w.getScanSettings());
                        }
                        else {
                            MigrationSource sourceInfo = reschemaUnit.getSource();
                            LookupSpec lookup = w.getLookup();

                            if (sourceInfo instanceof MergedSource) {
                                ((MergedSource) sourceInfo).addLookup(lookup.toDocument());
                            }
                            else {
                                reschemaUnit.setSource(new MergedSource(sourceInfo.connectionId, sourceInfo.databaseName,
                                    sourceInfo.getCollectionName(), lookup.toDocument()));
                            }

                            reschemaUnit.setScanSettings(w.getScanSettings());

                            fieldRenames.put(lookup.getAs(), lookup.getFrom() + " -> " + lookup.getForeignField());

                            rescan(reschemaUnit.getSource(), reschemaUnit.getScanSettings());
                        }

                        refreshSourceBar();
                    }
                }
            }
        });

        Composite targetBar = new Composite(headingPane, SWT.NONE);
        // Three columns: the target count, a vertical separator and the target toolbar.
        targetBar.setLayout(GridLayoutBuilder.withoutSpacing().columns(3).equalWidthColumns(false).margins(0, 0, 5, 5).build());
        targetBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, SWT.CENTER).build());

        targetCountLabel = new Label(targetBar, SWT.NONE);
        targetCountLabel.setText("0 target collections");

        SwtUtils.createVerticalSeparator(targetBar, LayoutDataBuilder.create()
            .alignment(SWT.CENTER, 128).grab(false, false)
            .hint(1, 22)
            .build());

        ToolBar targetToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(targetBar);
        targetToolBar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        targetToolBar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).build());

        addTargetItem = new ToolItem(targetToolBar, SWT.FLAT | SWT.PUSH);
        addTargetItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        addTargetItem.setText("Add target collection");
        addTargetItem.addSelectionListener(new AddTargetListener(this));
        // Stays disabled until a source schema exists; initSource or a finished scan enables it.
        addTargetItem.setEnabled(false);

        ToolBar sourcePaneToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(headingPane);
        sourcePaneToolBar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        sourcePaneToolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, SWT.CENTER).build());

        addCustomFieldItem = new ToolItem(sourcePaneToolBar, SWT.PUSH);
        addCustomFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldAdd));
        addCustomFieldItem.setText("Add custom field");
        addCustomFieldItem.addSelectionListener(new AddCustomFieldListener(this));

        renameCustomFieldItem = new ToolItem(sourcePaneToolBar, SWT.PUSH);
        renameCustomFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldEdit));
        renameCustomFieldItem.setText("Rename custom field");
        renameCustomFieldItem.addSelectionListener(new RenameCustomFieldListener(this));

        deleteCustomFieldItem = new ToolItem(sourcePaneToolBar, SWT.PUSH);
        deleteCustomFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldRemove));
        deleteCustomFieldItem.setText("Delete custom field");
        deleteCustomFieldItem.addSelectionListener(new DeleteCustomFieldListener(this));

        // Rename and delete need a selected custom field, so they start disabled until
        // updateSourceButtons runs.
        renameCustomFieldItem.setEnabled(false);
        deleteCustomFieldItem.setEnabled(false);

        ToolBar targetPaneToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(headingPane);
        targetPaneToolBar.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        targetPaneToolBar.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, SWT.CENTER).build());

        changeSourceItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        changeSourceItem.setImage(IconRegistry2.getIcon(GuiIcon.ChangeSource));
        changeSourceItem.setToolTipText("Change Source");
        changeSourceItem.addSelectionListener(new EditFieldSelectionListener(this));

        changeTypeItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        changeTypeItem.setImage(IconRegistry2.getIcon(GuiIcon.ChangeType));
        changeTypeItem.setToolTipText("Change type");
        changeTypeItem.addSelectionListener(new ChangeFieldTypeToolListener(this));

        addFieldItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        addFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldAdd));
        addFieldItem.setToolTipText("Add new field");
        addFieldItem.addSelectionListener(new AddFieldListener(this));

        renameFieldItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        renameFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldEdit));
        renameFieldItem.setToolTipText("Rename selected field");
        renameFieldItem.addSelectionListener(new RenameSelectedFieldToolListener(this));

        deleteFieldItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        deleteFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldRemove));
        deleteFieldItem.setToolTipText("Delete selected field");
        deleteFieldItem.addSelectionListener(new DeleteFieldsSelectionListener(this));

        flattenItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        flattenItem.setImage(IconRegistry2.getIcon(GuiIcon.Flatten));
        flattenItem.setToolTipText("Flatten selected object/array");
        flattenItem.addSelectionListener(new FlattenFieldToolListener(this));

        relateItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        relateItem.setImage(IconRegistry2.getIcon(GuiIcon.Link));
        relateItem.setToolTipText("Relate selected collection with another");
        relateItem.addSelectionListener(new RelateCollectionToolListener(this));

        extractItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        extractItem.setImage(IconRegistry2.getIcon(GuiIcon.Extract));
        extractItem.setToolTipText("Extract selected field to a different collection");
        extractItem.addSelectionListener(new ExtractFieldListener(this));

        unwindItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        unwindItem.setImage(IconRegistry2.getIcon(GuiIcon.Unwind));
        unwindItem.setToolTipText("Unwind selected array/object");
        unwindItem.addSelectionListener(new UnwindFieldToolListener(this));

        SwtUtils.addSeparator(targetPaneToolBar);

        moveUpItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
        moveUpItem.setToolTipText("Move selected field up");
        moveUpItem.addSelectionListener(new MoveFieldUpToolListener(this));

        moveDownItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
        moveDownItem.setToolTipText("Move selected field down");
        moveDownItem.addSelectionListener(new MoveFieldDownListener(this));

        moveToParentItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        moveToParentItem.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
        moveToParentItem.setToolTipText("Move selected field to parent");
        moveToParentItem.addSelectionListener(new MoveToParentMenuListener(this));

        embedItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        embedItem.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
        embedItem.setToolTipText("Embed selected field");
        embedItem.addSelectionListener(new EmbedFieldToolListener(this));

        SwtUtils.addSeparator(targetPaneToolBar);

        undoItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        undoItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
        undoItem.setToolTipText("Undo");
        undoItem.addSelectionListener(new UndoMenuListener(this));

        redoItem = new ToolItem(targetPaneToolBar, SWT.PUSH);
        redoItem.setImage(IconRegistry2.getIcon(GuiIcon.Redo));
        redoItem.setToolTipText("Redo");
        redoItem.addSelectionListener(new RedoSelectionListener(this));

        // Every target action starts disabled; updateTargetButtons and updateUndoButtons enable
        // them from the selection and history.
        changeSourceItem.setEnabled(false);
        changeTypeItem.setEnabled(false);
        addFieldItem.setEnabled(false);
        renameFieldItem.setEnabled(false);
        deleteFieldItem.setEnabled(false);
        flattenItem.setEnabled(false);
        relateItem.setEnabled(false);
        extractItem.setEnabled(false);
        moveUpItem.setEnabled(false);
        moveDownItem.setEnabled(false);
        moveToParentItem.setEnabled(false);
        embedItem.setEnabled(false);
        undoItem.setEnabled(false);
        redoItem.setEnabled(false);

        // The order puts the scan pages in the left column of the last row and the target tree in
        // the right column.
        buildScanPages(headingPane);
        buildFieldTree(headingPane);
    }

    /**
     * Adds an empty-named field to the scanned schema, either at the top level or under the
     * selected source field, and starts editing its name in place.
     */
    final void addCustomField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        ITreeSelection selection =
            (sourceViewer.getStructuredSelection());
        ObjectField parent;
        if (selection.isEmpty()) {
            parent = scannedSchema;
        }
        else {
            // The selected element must be an ObjectField; the cast fails for any other selected
            // type.
            parent = (ObjectField) selection.getFirstElement();
        }
        ObjectField newNode = new ObjectField("");
        parent.addChild(newNode);
        // The input is reset from the schema's children because the viewer was given a copied
        // array, not the schema itself.
        sourceViewer.setInput(scannedSchema.getChildren().toArray(new DocumentField[0]));
        sourceViewer.refresh();
        sourceViewer.setSelection(new StructuredSelection(newNode));
        // Opens the name editor on column 0, so the field is named through the editing support
        // rather than in this method.
        sourceViewer.editElement(newNode, 0);
        onChange.run();
    }

    final void renameCustomField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        // Renaming happens through the in-place editor; this method only starts it on the first
        // selected field.
        ObjectField selection = (ObjectField) sourceViewer.getStructuredSelection().getFirstElement();
        sourceViewer.editElement(selection, 0);
        onChange.run();
    }

    final void deleteCustomField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        // Each selected field is removed from its own parent and from the viewer, so fields under
        // different parents can be deleted together.
        for (Iterator<?> iterator = sourceViewer.getStructuredSelection().iterator(); iterator.hasNext();) {
            DocumentField field = (DocumentField) iterator.next();
            ObjectField parent = (ObjectField) field.getParent();
            parent.removeChild(field);
            sourceViewer.remove(field);
        }
        onChange.run();
    }

    /**
     * Points a target field at another source field and rebuilds its subtree from that field's
     * scanned children, then regenerates and publishes the target.
     */
    private void applyFieldSchema(CollectionRef ref, FieldNode node, DocumentField field) {
        node.setSourcePath(field.getPath());
        node.clearChildren();

        // The array flag is updated only when the type breakdown has weights for the path; without
        // weights the old flag stays.
        Map<FieldType, Double> weights = reschemaUnit.getTypeBreakdown().get(field.getPath());
        if(weights != null) {
            node.setArray(weights.containsKey(FieldType.ARRAY));
        }
        node.resetSourcePath(field.getPath());

        for(DocumentField child : field.getChildren()) {
            node.buildFields(reschemaUnit.getTypeBreakdown(), child);
        }

        updateTarget(ref, true);
    }

    /**
     * Lets the user choose another source field for the single selected target field; root and
     * foreign-key selections are ignored.
     */
    final void editSelectedField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer.getStructuredSelection().getFirstElement() instanceof FieldNode) {
            FieldNode node = (FieldNode) targetViewer.getStructuredSelection().getFirstElement();
            CollectionRef ref = node.getCollection();

            ChangeSourceDialog dialog = new ChangeSourceDialog(getShell(), node.getPath(), scannedSchema);
            if (dialog.open() == Window.OK) {
                DocumentField field = dialog.getSelectedField();

                applyFieldSchema(ref, node, field);
            }
        }
    }

    /**
     * Changes the type of the selected target field and its fallback value, then adjusts its
     * children to suit the new type.
     */
    final void changeFieldType()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer.getStructuredSelection().getFirstElement() instanceof FieldNode) {
            FieldNode selectedField = (FieldNode) targetViewer.getStructuredSelection().getFirstElement();
            // Fields added by hand have no source path and therefore no type breakdown to choose
            // from.
            if(Strings.isNullOrEmpty(selectedField.getSourcePath())) {
                MessageDialogs.showError(getShell(), "Change type", "Cannot change type of field without source.");
                return;
            }

            if(Strings.isNullOrEmpty(selectedField.getSourcePath())) {
                MessageDialogs.showError(getShell(), "Change type", "Cannot change type of field depending on an unwind operation.");
                return;
            }

            DocumentField targetDocumentField = scannedSchema.findField(selectedField.getSourcePath());
            Map<FieldType, Double> weights = reschemaUnit.getTypeBreakdown().get(selectedField.getSourcePath());

            // The dialog gets an empty path when the source path no longer resolves in the scanned
            // schema, and an empty weight map when no breakdown exists.
            FieldTypeDialog dialog =
                new FieldTypeDialog(getShell(), selectedField, targetDocumentField == null ? "" : targetDocumentField.getPath(),
                    weights == null ? new HashMap<>() : weights);
            if (dialog.open() == Window.OK) {
                FieldType newType = dialog.getSelectedType();
                Object newDefault = dialog.getFallbackValue();
                selectedField.setFieldType(newType);
                // The array flag follows the chosen type, so switching away from ARRAY clears it.
                selectedField.setArray(newType == FieldType.ARRAY);
                selectedField.setFallbackValue(newDefault);

                if(selectedField.hasChildren()) {
                    // Array children are named by position, e.g. an object with children city and
                    // zip becomes an array with children 0 and 1.
                    if (newType.equals(FieldType.ARRAY)) {
                        int i = 0;
                        for(SchemaNode child : selectedField.getChildren()) {
                            child.setName(String.valueOf(i));
                            i++;
                        }
                    }
                    else if (!newType.equals(FieldType.OBJECT)) {
                        // Scalar types cannot hold children, so any other type except OBJECT drops
                        // them; OBJECT keeps the existing children.
                        selectedField.clearChildren();
                    }
                }

                // UNKNOWN goes through the clearing branch above first, then gets its children
                // rebuilt from the source field's scanned children.
                if(newType.equals(FieldType.UNKNOWN)) {
                    if(targetDocumentField != null && targetDocumentField.hasChildren()) {
                        for (DocumentField child : targetDocumentField.getChildren()) {
                            selectedField.buildFields(reschemaUnit.getTypeBreakdown(), child);
                        }
                    }
                }

                updateTarget(selectedField.getCollection(), true);

                refreshTrees();
            }
        }
    }

    /**
     * Adds a field as a child of the selected root, or as a sibling of any other selected node by
     * using that node's parent.
     */
    final void addField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        // Called only when the button or menu is enabled, which needs a selection; with nothing
        // selected parentNode would be null.
        TreeNode parentNode = selectedTarget();
        if (!(parentNode instanceof RootNode)) {
            TreeNode firstParentNode = parentNode.getParent();
            parentNode = firstParentNode;
        }

        // The dialog receives the names already used under the chosen parent.
        AddFieldDialog dialog = new AddFieldDialog(getShell(), scannedSchema, parentNode.getChildren().stream()
            .map(SchemaNode::getName)
            .collect(Collectors.toList()));

        if(dialog.open() == Window.OK) {
            addFieldTo(dialog.getFieldName(), dialog.getFieldType(), dialog.getSourceField(), parentNode);
        }
    }

    /**
     * Starts the in-place editor on the first selected node; the rename is applied by the editing
     * support, which calls renameField.
     */
    final void renameSelectedField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            targetViewer.editElement(
                ((IStructuredSelection) targetViewer.getStructuredSelection()).getFirstElement(),
                0);
        }
        onChange.run();
    }

    /**
     * A single selected root removes the whole target; otherwise the selection is deleted as
     * fields only when every element is a SchemaNode.
     */
    final void deleteSelectedFields()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {

            if(targetViewer.getStructuredSelection().size() == 1
                && targetViewer.getStructuredSelection().getFirstElement() instanceof RootNode) {
                removeTargetNode((RootNode) targetViewer.getStructuredSelection().getFirstElement());
            }
            else {
                List<Object> selections = ((IStructuredSelection) targetViewer.getStructuredSelection()).toList();
                if (selections.stream().allMatch(t -> t instanceof SchemaNode)) {
                    deleteFields(selections.stream().map(t -> (SchemaNode) t).collect(Collectors.toList()));
                }
            }
        }
    }

    /**
     * Flattening only applies to a field node that has children; other selections do nothing.
     */
    final void flattenSelectedField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            Object node = ((IStructuredSelection) targetViewer.getStructuredSelection())
                .getFirstElement();
            if (node instanceof FieldNode) {
                FieldNode fieldNode = (FieldNode) node;
                if(fieldNode.hasChildren()){
                    flattenField(fieldNode);
                }
            }
        }
    }

    /**
     * Returns the first free name of the form collection_foreignKey, then collection_foreignKey_0,
     * _1 and so on. With orders_foreignKey and orders_foreignKey_0 taken, the loop tries both and
     * returns orders_foreignKey_1.
     */
    final String uniqueForeignKeyName(String collection, List<String> existingFields) {
        int i = 0;
        String currentFKName = collection + "_foreignKey";
        while (existingFields.contains(currentFKName)) {
            currentFKName = collection + "_foreignKey" + "_" + i;
            i++;
        }

        return currentFKName;
    }

    /**
     * Links the selected node's target collection with another target by adding a foreign-key node
     * to each root, each one named after the other collection.
     */
    final void relateSelectedCollection()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            TreeNode node =
                (TreeNode) ((IStructuredSelection) targetViewer.getStructuredSelection())
                    .getFirstElement();
            RootNode collectionNode = node.getRoot();

            // The candidate list is every other target; the selected node's own collection is
            // removed.
            Set<CollectionRef> collections = new HashSet<>(targets.keySet());
            collections.remove(collectionNode.getCollection());

            RelatedCollectionDialog relatedDialog =
                new RelatedCollectionDialog(getShell(), collections);

            if (relatedDialog.open() == Window.OK) {
                CollectionRef relatedCollection = relatedDialog.getSelectedCollection();

                String currentFkName = uniqueForeignKeyName(relatedCollection.getCollection(),
                    collectionNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));

                collectionNode.addChild(new ForeignKeyNode(currentFkName, relatedCollection));

                RootNode relatedNode = targets.get(relatedCollection);

                currentFkName = uniqueForeignKeyName(collectionNode.getCollection().getCollection(),
                    relatedNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));

                relatedNode
                    .addChild(new ForeignKeyNode(currentFkName, collectionNode.getCollection()));

                // The first target is regenerated without publishing and the second with
                // publishing, so the whole relation becomes one undo step.
                updateTarget(collectionNode.getCollection(), false);
                updateTarget(relatedCollection, true);

                refreshTrees();
            }
        }
    }

    /**
     * Adds a target collection built from the fields chosen in the add-target wizard (unchecked
     * fields are left out), related to an existing target by a foreign key when one was chosen.
     */
    final void addTargetCollection()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        AddCollectionWizard wizard =
            new AddCollectionWizard(reschemaUnit.getSource(), scannedSchema, new ArrayList<>(targets.keySet()));
        if (new DialogHelper(getShell(), wizard).open() != Window.OK) {
            return;
        }
        CollectionRef newCollection =
            new CollectionRef(wizard.getSelectedCollection().getId(), wizard.getSchemaName(), wizard.getCollectionName());
        if (targets.containsKey(newCollection)) {
            MessageDialogs.showError(getShell(), "Add target collection", "The collection is already a target of this unit.");
            return;
        }

        // The wizard keys the check states by the source schema's fields.
        Set<String> uncheckedPaths = new HashSet<>();
        // The map's key type is not declared, so it is cast raw and only DocumentField keys are
        // used.
        for (Entry<?, CheckState> entry : ((Map<?, CheckState>) (Map) wizard.getFieldChecks()).entrySet()) {
            if (entry.getValue() == CheckState.UNCHECKED && entry.getKey() instanceof DocumentField) {
                uncheckedPaths.add(((DocumentField) entry.getKey()).getPath());
            }
        }

        // Top-level unchecked fields are skipped while building; nested ones are pruned in the
        // walk below.
        RootNode newNode = new RootNode(newCollection);
        for (DocumentField field : (List<DocumentField>) scannedSchema.getChildren()) {
            if (!uncheckedPaths.contains(field.getPath())) {
                newNode.buildFields(reschemaUnit.getTypeBreakdown(), field);
            }
        }
        // Depth-first walk over the built nodes: a node whose source path is unchecked is detached
        // with its subtree, and its children are not visited.
        Deque<SchemaNode> nodes = new ArrayDeque<>(newNode.getChildren());
        while (!nodes.isEmpty()) {
            SchemaNode node = nodes.pop();
            if (uncheckedPaths.contains(node.getSourcePath())) {
                node.getParent().removeChild(node);
            }
            else {
                nodes.addAll(node.getChildren());
            }
        }

        CollectionRef related = wizard.getRelatedItem();
        // A foreign key is added only when the chosen related collection is already a target of
        // this unit.
        if (related != null && related.getConnectionId() != null && targets.containsKey(related)) {
            RootNode relatedNode = targets.get(related);
            if (wizard.getForeignKeyType() == ForeignKeyType.FK_PK) {
                // The new collection refers to the related one.
                newNode.addChild(new ForeignKeyNode(uniqueForeignKeyName(related.getCollection(),
                    newNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList())), related));
            }
            else if (wizard.getForeignKeyType() == ForeignKeyType.PK_FK) {
                // The related collection refers to the new one.
                relatedNode.addChild(new ForeignKeyNode(uniqueForeignKeyName(newCollection.getCollection(),
                    relatedNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList())), newCollection));
                // Only the related target is regenerated here and without publishing; the new
                // target's update below pushes the single history entry.
                updateTarget(related, false);
            }
        }

        // The root must be in targets before updateTarget, which looks it up there.
        targets.put(newCollection, newNode);

        TelemetryLogger.INSTANCE.logReschemaAddedTarget(wizard.isCollectionExists());
        // Keeps the unit's stored schemas in step with the live map.
        reschemaUnit.setSchemas(targets);
        // Creates the tab and registers the target with the sample manager before updateTarget
        // resets and fills it.
        addTarget(newCollection);

        updateTarget(newCollection, true);

        refreshTrees();
    }

    /**
     * Moves the selected field, with its subtree, into a new target collection and links the two
     * collections with foreign keys in both directions.
     */
    final void extractSelectedField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            Object oldFirstNode =
                ((IStructuredSelection) targetViewer.getStructuredSelection()).getFirstElement();
            // Roots and foreign keys cannot be extracted; any other selected element is cast to
            // FieldNode.
            if (!(oldFirstNode instanceof RootNode || oldFirstNode instanceof ForeignKeyNode)) {
                FieldNode oldNode = (FieldNode) oldFirstNode;

                ExtractFieldWizard wizard = new ExtractFieldWizard(scannedSchema, new ArrayList<>(targets.keySet()), oldNode.getCollection());

                DialogHelper helper = new DialogHelper(getShell(), wizard);
                if (helper.open() == Window.OK) {
                    CollectionRef newCollection =
                            new CollectionRef(wizard.getSelectedCollection().getId(), wizard.getSchemaName(),
                                    wizard.getCollectionName());

                    TreeNode parentNode = oldNode.getParent();
                    parentNode.removeChild(oldNode);

                    // The foreign key in the old target is named after the new collection and made
                    // unique against the former parent's remaining children.
                    String currentFKName = uniqueForeignKeyName(
                            newCollection.getCollection(),
                            parentNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));

                    parentNode.getRoot()
                            .addChild(new ForeignKeyNode(currentFKName, newCollection));

                    RootNode newNode = new RootNode(newCollection);
                    // The original node object moves into the new root, so its settings and
                    // subtree carry over unchanged.
                    newNode.addChild(oldNode);

                    // The back-reference is named after the old collection and, like the first
                    // key, checked against the former parent's children.
                    currentFKName =
                        uniqueForeignKeyName(parentNode.getCollection().getCollection(),
                                parentNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));

                    newNode.addChild(new ForeignKeyNode(currentFKName, parentNode.getCollection()));

                    targets.put(newCollection, newNode);

                    TelemetryLogger.INSTANCE.logReschemaAddedTarget(wizard.isCollectionExists());
                    reschemaUnit.setSchemas(targets);
                    addTarget(newCollection);

                    // The old target is regenerated without publishing and the new one with
                    // publishing, giving a single undo entry.
                    updateTarget(parentNode.getCollection(), false);
                    updateTarget(newCollection, true);

                    refreshTrees();

                    // Selects and reveals the moved field in its new collection.
                    targetViewer.setSelection(new StructuredSelection(oldNode));
                    targetViewer.reveal(oldNode);
                }
            }
        }
    }

    /**
     * Replaces the selected field with a foreign key and creates a new target collection that
     * holds one entry per element of that field, rebuilt from the scanned source.
     */
    final void unwindSelectedField()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            if (!(targetViewer.getStructuredSelection().getFirstElement() instanceof FieldNode)) {
                return;
            }
            FieldNode oldNode =
                (FieldNode) ((IStructuredSelection) targetViewer.getStructuredSelection())
                    .getFirstElement();

            // The source path must resolve in the scanned schema and that field must have
            // children, since the new collection's fields are built from them.
            DocumentField field = scannedSchema.findField(oldNode.getSourcePath());

            if (field == null) {
                MessageDialogs.showError(getShell(), "Unwind",
                    "Cannot unwind a field that does not exist in the source.");
                return;
            }

            if (!field.hasChildren()) {
                MessageDialogs.showError(getShell(), "Unwind",
                    "Cannot unwind a field without children in the source.");
                return;
            }

            // The choice can be remembered under the reschemaUnwind key; index 0 is OK and index 1
            // is Cancel.
            int userResponse = MessageDialogs.showRememberedMessage(getShell(), "Unwind",
                "Unwinding the selected field will revert any transformations made to it or "
                    + "its children.\n\nAre you sure you want to proceed?",
                MessageDialog.WARNING, "reschemaUnwind",
                new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0, 1);

            if (userResponse == 1) {
                return;
            }

            ExtractFieldWizard wizard = new ExtractFieldWizard(scannedSchema, new ArrayList<>(targets.keySet()), oldNode.getCollection());

            DialogHelper helper = new DialogHelper(getShell(), wizard);
            if (helper.open() == Window.OK) {
                CollectionRef newCollection =
                    new CollectionRef(wizard.getSelectedCollection().getId(), wizard.getSchemaName(),
                        wizard.getCollectionName());

                TreeNode parentNode = oldNode.getParent();
                parentNode.removeChild(oldNode);

                if (parentNode.isArray()) {
                    // We've removed a node, and now we need to reset their positions to fill the hole
                    int position = 0;
                    for (SchemaNode node : parentNode.getChildren()) {
                        node.setName(String.valueOf(position));
                        position++;
                    }
                }

                // Unlike extract, the key name here is based on the unwound field's own name, and
                // the same name is used for both directions.
                String currentFKName = uniqueForeignKeyName(oldNode.getName(),
                    parentNode.getChildren().stream().map(SchemaNode::getName).collect(Collectors.toList()));

                // The key in the old root is created with the flag true, and the back-reference in
                // the new collection with false.
                parentNode.getRoot().addChild(
                        new ForeignKeyNode(currentFKName, newCollection, true));

                CollectionNode newNode = new CollectionNode(newCollection);

                // Every element is held under a single field named extractedValue, marked as an
                // unwind entry so most field actions are disabled for it.
                FieldNode childNode = new FieldNode("extractedValue", FieldType.UNKNOWN, "");
                childNode.setUnwindEntry(true);
                newNode.addChild(childNode);

                // Rebuilds children only from the scanned source, which is why earlier target-side
                // changes to the field are lost, as the warning says.
                for(DocumentField child : field.getChildren()) {
                    applyUnwindChildren(childNode, child);
                }

                // The new collection records the field's source path and whether the field was an
                // array.
                newNode.setCollectionName(oldNode.getSourcePath());
                newNode.setPrefixOnly(oldNode.isArray());
                newNode
                    .addChild(new ForeignKeyNode(currentFKName, newCollection, false));

                targets.put(newCollection, newNode);

                TelemetryLogger.INSTANCE.logReschemaAddedTarget(wizard.isCollectionExists());
                reschemaUnit.setSchemas(targets);
                addTarget(newCollection);

                updateTarget(parentNode.getCollection(), false);
                updateTarget(newCollection, true);

                refreshTrees();

                // Expands and selects the new collection so the user can see the unwound fields.
                targetViewer.setExpandedState(newNode, true);
                targetViewer.setSelection(new StructuredSelection(newNode));
            }
        }
    }

    /**
     * Recursively merges a source field's children into a target node, reusing children that
     * already exist at the same path and creating unwind-entry FieldNodes for the rest.
     */
    private void applyUnwindChildren(SchemaNode newNode, DocumentField field) {
        Map<String, SchemaNode> fields = new HashMap<>();
        for(SchemaNode child : newNode.getChildren()){
            fields.put(child.getPath(), child);
        }

        for(DocumentField child : field.getChildren()) {
            SchemaNode newChild;
            // For example, a parent at path extractedValue and a child named city give
            // extractedValue.city.
            String newPath = newNode.getPath() + "." + child.getName();
            if (fields.containsKey(newPath)) {
                newChild = fields.get(newPath);
            }
            else {
                // The source path drops the first extractedValue. segment, so
                // extractedValue.address.zip maps to address.zip.
                String oldPath = newPath.replaceFirst("extractedValue\\.", "");
                FieldNode childNode = new FieldNode(child.getName(), FieldType.UNKNOWN, oldPath);
                newChild = childNode;
                childNode.setUnwindEntry(true);

                fields.put(newPath, newChild);
                newNode.addChild(newChild);
            }

            // Recurses into both reused and new children so deeper levels are merged as well.
            applyUnwindChildren(newChild, child);
        }
    }

    /**
     * Pairs each selected field with the index one above it and hands the batch to applyMoves,
     * which runs the moves in selection order.
     */
    final void moveFieldUp()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            List<Object> selection =
                ((IStructuredSelection) targetViewer.getStructuredSelection()).toList();

            List<Pair<SchemaNode, Integer>> moves = new ArrayList<>();
            for(Object obj : selection) {
                SchemaNode field = (SchemaNode) obj;
                int position = field.getParent().getChildren().indexOf(field);
                // For example, fields at indices 2 and 3 give the moves 2 to 1 and 3 to 2, which
                // keep their relative order.
                moves.add(new Pair<>(field, position - 1));
            }

            applyMoves(moves);
        }
    }

    final void moveFieldDown()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            List<Object> selection =
                ((IStructuredSelection) targetViewer.getStructuredSelection()).toList();

            List<Pair<SchemaNode, Integer>> moves = new ArrayList<>();
            for(Object obj : selection) {
                SchemaNode field = (SchemaNode) obj;
                int position = field.getParent().getChildren().indexOf(field);
                // Each target index is computed from the order before any move is made.
                moves.add(new Pair<>(field, position + 1));
            }

            // Moves are reversed so the lowest field goes first. For fields at 1 and 2 the
            // unreversed order would move the first to 2 and then send the second, now at 1, to 3,
            // which swaps them.
            Collections.reverse(moves);
            applyMoves(moves);
        }
    }

    /**
     * Lifts the selected field out of its parent into the grandparent, placing it right after the
     * former parent.
     */
    final void moveFieldToParent()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            Object selection =
                ((IStructuredSelection) targetViewer.getStructuredSelection()).getFirstElement();
            if (selection instanceof FieldNode) {
                FieldNode node = (FieldNode) selection;
                TreeNode grandParent = node.getParent().getParent();
                if (grandParent != null) {
                    List<SchemaNode> children = new ArrayList<>(grandParent.getChildren());
                    // A name already used in the grandparent would clash, so the move is refused.
                    if(children.stream().anyMatch(n -> n.getName().equals(node.getName()))) {
                        MessageDialogs.showError(getShell(), "Embed", "This object already contains a field named '" + node.getName() + "'.");
                        return;
                    }

                    // An offset of 1 places the field right after its old parent in the
                    // grandparent's child list.
                    moveFieldBy(node, 1);
                }
            }
        }
    }

    /**
     * Moves the selected node into the sibling just before it, which becomes its new parent.
     */
    final void embedIntoPrevious()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }
        if (targetViewer != null && targetViewer.getStructuredSelection() != null && targetViewer
            .getStructuredSelection().getFirstElement() != null) {
            Object selection =
                ((IStructuredSelection) targetViewer.getStructuredSelection()).getFirstElement();
            if (selection instanceof SchemaNode) {
                SchemaNode node = (SchemaNode) selection;
                List<SchemaNode> children = new ArrayList<>(node.getParent().getChildren());
                int position = children.indexOf(node);
                // The first child has no previous sibling, so nothing happens for it.
                if (position > 0) {
                    SchemaNode previous = children.get(position - 1);
                    if (previous != null) {
                        if (previous.getChildren().stream().anyMatch(n -> n.getName().equals(node.getName()))) {
                            MessageDialogs.showError(getShell(), "Embed", "This object already contains a field named '" + node.getName() + "'.");
                            return;
                        }

                        // An offset of -1 tells embedField to use the previous sibling as the new
                        // parent.
                        embedField(node, -1);
                    }
                }
            }
        }
    }

    /**
     * Checks the feature before stepping back through the history; onChange runs after the restore
     * has replaced targets.
     */
    final void undo() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }

        history.undo();
        onChange.run();
    }

    final void redo() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.RESCHEMA)) {
            return;
        }

        history.redo();
        onChange.run();
    }

    /**
     * Builds the stack of pages in the left column: the scanning page with a spinner and a stop
     * button, the stopping page, and the page holding the source tree, which is shown at first.
     */
    private void buildScanPages(Composite parent) {
        this.stackPane = new Composite(parent, SWT.NONE);
        stackLayout = new StackLayout();
        stackLayout.marginHeight = SwtUtils.scaleX(5);
        stackPane.setLayout(stackLayout);
        stackPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());

        this.scanningPage = new Composite(stackPane, SWT.BORDER);
        scanningPage.setLayout(GridLayoutBuilder.create().build());
        scanningPage.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());

        Composite scanPane = new Composite(scanningPage, SWT.NONE);
        scanPane.setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 0, 8, 8).build());
        scanPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, SWT.CENTER).build());

        Composite iconHolder = new Composite(scanPane, SWT.NONE);
        iconHolder.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        iconHolder.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());

        scanSpinner = SpinnerFactory.createLoadingButton(iconHolder, SWT.NONE, SpinnerSize.Spinner16x16);

        Composite textHolder = new Composite(scanPane, SWT.NONE);
        textHolder.setLayout(GridLayoutBuilder.withoutSpacing().build());
        textHolder.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(4, 4).build());

        Label scanningLabel = new Label(textHolder, SWT.NONE);
        scanningLabel.setText("Scanning source. This operation may take a few minutes.");
        scanningLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        Label infoLabel = new Label(textHolder, SWT.NONE);
        infoLabel.setText("Some operations on the target may be unavailable. Please wait...");
        infoLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        Button stopButton = new Button(scanPane, SWT.PUSH);
        stopButton.setText("Stop scan");
        stopButton.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, 128).grab(true, false).build());
        stopButton.addSelectionListener(new ShowResultsListener(this));

        this.stoppingPage = new Composite(stackPane, SWT.BORDER);
        stoppingPage.setLayout(GridLayoutBuilder.create().build());
        stoppingPage.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());

        Composite stopPane = new Composite(stoppingPage, SWT.NONE);
        stopPane.setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 0, 8, 8).build());
        stopPane.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, SWT.CENTER).build());

        Composite stopIconHolder = new Composite(stopPane, SWT.NONE);
        stopIconHolder.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        stopIconHolder.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.CENTER, SWT.CENTER).build());

        stopSpinner = SpinnerFactory.createLoadingButton(stopIconHolder, SWT.NONE, SpinnerSize.Spinner16x16);

        Label stopLabel = new Label(stopPane, SWT.NONE);
        stopLabel.setText("Stopping scan...");
        stopLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());

        this.treePage = new Composite(stackPane, SWT.NONE);
        treePage.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());

        Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(treePage);
        TreeColumn fieldColumn = new TreeColumn(tree, SWT.NONE);
        fieldColumn.setText("Fields");
        TreeColumn typeColumn = new TreeColumn(tree, SWT.NONE);
        typeColumn.setText("Type breakdown");

        TreeColumnLayout layout = new TreeColumnLayout();
        // The field column gets 20 parts of the width and the type column 15.
        layout.setColumnData(fieldColumn, new ColumnWeightData(20));
        layout.setColumnData(typeColumn, new ColumnWeightData(15));
        treePage.setLayout(layout);

        sourceViewer = new TreeViewer(tree);

        ColumnEditorActivation activationStrategy =
            new ColumnEditorActivation(sourceViewer);

        // Editing is started through the ColumnEditorActivation strategy, so field names are
        // edited in place only as that strategy allows.
        TreeViewerEditor.create(sourceViewer, activationStrategy, 40);

        TreeViewerColumn fieldViewerColumn = new TreeViewerColumn(sourceViewer, fieldColumn);
        TreeViewerColumn typeViewerColumn = new TreeViewerColumn(sourceViewer, typeColumn);

        sourceViewer.setContentProvider(new ParameterContext(this));
        fieldViewerColumn.setLabelProvider(new MergedLabelProvider(this));
        // Name edits in the source tree go through this editing support.
        fieldViewerColumn.setEditingSupport(new FieldNameEditingSupport(this, sourceViewer));
        typeViewerColumn.setLabelProvider(new FieldTypeLabelProvider(this));

        // The context menu offers the same custom-field actions as the source toolbar.
        sourceViewer.getTree().setMenu(buildFieldContextMenu(treePage));

        sourceViewer.addSelectionChangedListener(event -> updateSourceButtons());

        sourceViewer.getTree().addFocusListener(new FocusGainedListener(this));

        Tree tree2 = sourceViewer.getTree();
        tree2.addKeyListener(new EditorEscapeKeyListener(this, tree2));

        // On these platforms a click on empty space clears the selection, and buttons are also
        // initialised here; on other platforms they keep the state set when the toolbar was built.
        if (Platform2.isLinux() || Platform2.isWindows()) {
            tree2.addListener(SWT.MouseDown, e -> {
                TreeItem toggleItem = tree2.getItem(new Point(e.x, e.y));
                if (toggleItem == null) {
                    // Clear selection when clicking on "void" areas within TreeViewer
                    tree2.deselectAll();
                    updateSourceButtons();
                }
            });

            updateSourceButtons();
        }

        stackLayout.topControl = treePage;
        stackPane.layout();
    }

    /**
     * Reopens whichever side was last chosen, the source collection or the selected target's
     * collection.
     */
    void refreshSelection() {
        if (sourceSelected) {
            openSourceSelected();
        }
        else {
            openTargetSelected();
        }
    }

    /**
     * Marks the source side as chosen and shows the source collection in the main window when the
     * unit has a source.
     */
    final void openSourceSelected() {
        sourceSelected = true;

        if (reschemaUnit != null && reschemaUnit.getSource() != null) {
            AppWindow.getInstance().showCollection(reschemaUnit.getSource().getConnectionId(),
                reschemaUnit.getSource().getDatabaseName(),
                reschemaUnit.getSource().getCollectionName());
        }
    }

    /**
     * Marks the target side as chosen and shows the collection of the root above the first
     * selected tree item.
     */
    final void openTargetSelected() {
        sourceSelected = false;

        if (targetViewer == null || SwtUtils.isWidgetDisposedOrNull(targetViewer.getTree())) {
            return;
        }

        TreeItem[] selection = targetViewer.getTree().getSelection();

        if (ArrayUtils2.isNullOrEmpty(selection)) {
            return;
        }

        if (selection[0].getData() instanceof TreeNode) {
            TreeNode node = (TreeNode) selection[0].getData();
            // A node without a root, or a root without a collection, opens nothing.
            if (node.getRoot() == null) {
                return;
            }

            CollectionRef ref = node.getRoot().getCollection();
            if (ref != null) {
                AppWindow.getInstance().showCollection(ref.getConnectionId(), ref.getDatabase(),
                    ref.getCollection());
            }
        }
    }

    /**
     * Re-points stored snapshots after a source field rename: every FieldNode in every history map
     * whose source path equals from is changed to to.
     */
    final void renameSourceField(String from, String to) {
        Iterator<MapHolder> iterator = history.getItems().iterator();
        while (iterator.hasNext()) {
            Map<CollectionRef, RootNode> hist = iterator.next().getMap();

            for (RootNode target : hist.values()) {
                Queue<SchemaNode> queue = new LinkedList<>(target.getChildren());

                while (!queue.isEmpty()) {
                    SchemaNode next = queue.remove();
                    // A matching node's subtree is not searched further, and nodes that are not
                    // FieldNodes are not descended into.
                    if (next instanceof FieldNode) {
                        if (next.getSourcePath().equals(from)) {
                            ((FieldNode) next).setSourcePath(to);
                        }
                        else {
                            queue.addAll(next.getChildren());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the source tree's pop-up menu; it is disposed with the parent because the menu is
     * owned by the shell, not by the tree.
     */
    private Menu buildFieldContextMenu(Composite parent) {
        Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
        parent.addDisposeListener((event) -> menu.dispose());

        ActionMenuItem addFieldItem = new ActionMenuItem(menu, SWT.NONE);
        addFieldItem.setText("Add custom field");
        addFieldItem.addSelectionListener(new AddCustomFieldListener(this));

        ActionMenuItem renameFieldItem = new ActionMenuItem(menu, SWT.NONE);
        renameFieldItem.setText("Rename custom field");
        renameFieldItem.addSelectionListener(new RenameCustomFieldListener(this));

        ActionMenuItem deleteFieldItem = new ActionMenuItem(menu, SWT.NONE);
        deleteFieldItem.setText("Delete custom field");
        deleteFieldItem.addSelectionListener(new DeleteCustomFieldMenuListener(this));

        // The listener receives the three items so it can update their enabled state when the menu
        // opens.
        menu.addMenuListener(
            new ContextMenuListener(this, addFieldItem, renameFieldItem, deleteFieldItem));

        return menu;
    }

    /**
     * Builds the target tree with three columns (field name, type change, source field), its
     * editors, drag and drop, selection handling and context menu.
     */
    private void buildFieldTree(Composite parent)
    {
        Composite treePane = new Composite(parent, SWT.NONE);
        treePane.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());
        treePane.setLayout(GridLayoutBuilder.create().marginSize(0, 5).build());

        Composite fieldComposite = new Composite(treePane, SWT.NONE);
        fieldComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(4, 4).build());

        Tree tree = (Tree) WidgetFactory2.treeFactory.createWidget(fieldComposite);

        TreeColumn fieldColumn = new TreeColumn(tree, SWT.NONE);
        fieldColumn.setText("Fields");
        TreeColumn changeColumn = new TreeColumn(tree, SWT.NONE);
        changeColumn.setText("Type Change");
        TreeColumn sourceColumn = new TreeColumn(tree, SWT.NONE);
        sourceColumn.setText("Source Field");

        TreeColumnLayout layout = new TreeColumnLayout();
        // Column widths split 30, 20 and 30 across field, type change and source field.
        layout.setColumnData(fieldColumn, new ColumnWeightData(30));
        layout.setColumnData(changeColumn, new ColumnWeightData(20));
        layout.setColumnData(sourceColumn, new ColumnWeightData(30));
        fieldComposite.setLayout(layout);

        targetViewer = new TreeViewer(tree);

        ColumnEditorActivation activationStrategy =
            new ColumnEditorActivation(targetViewer);

        TreeViewerEditor.create(targetViewer, activationStrategy, 40);

        TreeViewerColumn fieldViewerColumn = new TreeViewerColumn(targetViewer, fieldColumn);
        TreeViewerColumn changeViewerColumn = new TreeViewerColumn(targetViewer, changeColumn);
        TreeViewerColumn sourceViewerColumn = new TreeViewerColumn(targetViewer, sourceColumn);

        targetViewer.setContentProvider(new UnitTreeContentProvider(this));
        // Name edits in the target tree go through this support; the type-change and source
        // columns have their own editing support.
        fieldViewerColumn.setEditingSupport(new SourceFieldEditingSupport(this, targetViewer));
        fieldViewerColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledLabelProvider(this)));
        changeViewerColumn.setLabelProvider(new ChangeLabelProvider(this));
        changeViewerColumn.setEditingSupport(new CellEditingSupport(this, targetViewer));

        // Drag and drop is attached after the viewer exists, since both adapters are bound to
        // targetViewer.
        setupDragDrop();

        sourceViewerColumn.setLabelProvider(new UnwindLabelProvider(this));
        sourceViewerColumn.setEditingSupport(new ExpressionEditingSupport(this, targetViewer));

        // Only the roots are expanded when the input is set, showing each collection's top-level
        // fields.
        targetViewer.setAutoExpandLevel(1);

        // Each selection change updates the toolbar and shows the selected target's collection in
        // the main window.
        targetViewer.addSelectionChangedListener(e -> {
            updateTargetButtons(e.getStructuredSelection());

            openTargetSelected();
        });

        tree.addKeyListener(new TreeEscapeKeyListener(this, tree));

        if (Platform2.isLinux() || Platform2.isWindows()) {
            tree.addListener(SWT.MouseDown, e -> {
                TreeItem toggleItem = tree.getItem(new Point(e.x, e.y));
                if (toggleItem == null) {
                    // Clear selection when clicking on "void" areas within TreeViewer
                    tree.deselectAll();
                    updateTargetButtons(new StructuredSelection());
                }
            });

            updateTargetButtons(new StructuredSelection());
        }

        targetViewer.getTree().setMenu(buildFieldMenu(fieldComposite));
        targetViewer.getTree().addFocusListener(new EditorFocusGainedListener(this));
    }

    /**
     * Builds the target tree's pop-up menu, mirroring the target toolbar; MenuStateUpdater
     * receives every item so it can set their state when the menu opens.
     */
    private Menu buildFieldMenu(Composite parent) {
        Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
        parent.addDisposeListener((event) -> menu.dispose());

        ActionMenuItem changeSourceItem = new ActionMenuItem(menu, SWT.NONE);
        changeSourceItem.setImage(IconRegistry2.getIcon(GuiIcon.ChangeSource));
        changeSourceItem.setText("Change source");
        changeSourceItem.addSelectionListener(new EditFieldMenuListener(this));

        ActionMenuItem changeTypeItem = new ActionMenuItem(menu, SWT.NONE);
        changeTypeItem.setImage(IconRegistry2.getIcon(GuiIcon.ChangeType));
        changeTypeItem.setText("Change type");
        changeTypeItem.addSelectionListener(new ChangeFieldTypeListener(this));

        ActionMenuItem addFieldItem = new ActionMenuItem(menu, SWT.NONE);
        addFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldAdd));
        addFieldItem.setText("Add new field");
        addFieldItem.addSelectionListener(new AddFieldListener(this));

        ActionMenuItem renameFieldItem = new ActionMenuItem(menu, SWT.NONE);
        renameFieldItem.setText("Rename selected field");
        renameFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldEdit));
        renameFieldItem.addSelectionListener(new RenameSelectedFieldListener(this));

        ActionMenuItem deleteFieldItem = new ActionMenuItem(menu, SWT.NONE);
        deleteFieldItem.setText("Delete selected field");
        deleteFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.FieldRemove));
        deleteFieldItem.addSelectionListener(new DeleteFieldsSelectionListener(this));

        ActionMenuItem flattenItem = new ActionMenuItem(menu, SWT.NONE);
        flattenItem.setText("Flatten selected object/array");
        flattenItem.setImage(IconRegistry2.getIcon(GuiIcon.Flatten));
        flattenItem.addSelectionListener(new FlattenFieldListener(this));

        ActionMenuItem relateTableItem = new ActionMenuItem(menu, SWT.NONE);
        relateTableItem.setText("Relate selected collection with another");
        relateTableItem.setImage(IconRegistry2.getIcon(GuiIcon.LinkBlue));
        relateTableItem.addSelectionListener(new RelateCollectionListener(this));

        ActionMenuItem extractFieldItem = new ActionMenuItem(menu, SWT.NONE);
        extractFieldItem.setText("Extract selected field to a different collection");
        extractFieldItem.setImage(IconRegistry2.getIcon(GuiIcon.Extract));
        extractFieldItem.addSelectionListener(new ExtractFieldMenuListener(this));

        ActionMenuItem unwindItem = new ActionMenuItem(menu, SWT.NONE);
        unwindItem.setText("Unwind selected array/object");
        unwindItem.setImage(IconRegistry2.getIcon(GuiIcon.Unwind));
        unwindItem.addSelectionListener(new UnwindFieldListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem moveUpItem = new ActionMenuItem(menu, SWT.NONE);
        moveUpItem.setText("Move selected field up");
        moveUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
        moveUpItem.addSelectionListener(new MoveFieldUpListener(this));

        ActionMenuItem moveDownItem = new ActionMenuItem(menu, SWT.NONE);
        moveDownItem.setText("Move selected field down");
        moveDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
        moveDownItem.addSelectionListener(new MoveFieldDownListener(this));

        ActionMenuItem moveToParentItem = new ActionMenuItem(menu, SWT.NONE);
        moveToParentItem.setText("Move selected field to parent");
        moveToParentItem.setImage(IconRegistry2.getIcon(GuiIcon.PrevPage));
        moveToParentItem.addSelectionListener(new MoveToParentMenuListener(this));

        ActionMenuItem embedItem = new ActionMenuItem(menu, SWT.NONE);
        embedItem.setText("Embed selected field");
        embedItem.setImage(IconRegistry2.getIcon(GuiIcon.NextPage));
        embedItem.addSelectionListener(new EmbedFieldListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem undoItem = new ActionMenuItem(menu, SWT.NONE);
        undoItem.setText("Undo");
        undoItem.setImage(IconRegistry2.getIcon(GuiIcon.Undo));
        undoItem.addSelectionListener(new UndoMenuListener(this));

        ActionMenuItem redoItem = new ActionMenuItem(menu, SWT.NONE);
        redoItem.setText("Redo");
        redoItem.setImage(IconRegistry2.getIcon(GuiIcon.Redo));
        redoItem.addSelectionListener(new RedoSelectionListener(this));

        menu.addMenuListener(new MenuStateUpdater(this, changeSourceItem, changeTypeItem,
                addFieldItem, renameFieldItem, deleteFieldItem, flattenItem, relateTableItem,
            extractFieldItem, moveUpItem, moveDownItem, moveToParentItem, embedItem, unwindItem, undoItem, redoItem));

        return menu;
    }

    /**
     * Enables the custom-field buttons from the source selection: only custom paths, found in
     * customFieldNames, may be renamed or deleted.
     */
    final void updateSourceButtons()
    {
        ITreeSelection selection = sourceViewer.getStructuredSelection();
        // With nothing selected, a new field would go to the top level, so only add is offered.
        if (selection.isEmpty()) {
            addCustomFieldItem.setEnabled(true);
            renameCustomFieldItem.setEnabled(false);
            deleteCustomFieldItem.setEnabled(false);
        }
        else if (selection.size() > 1) {
            addCustomFieldItem.setEnabled(false);

            renameCustomFieldItem.setEnabled(false);

            boolean allSelectedAreCustom = true;
            for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
                DocumentField documentField = (DocumentField) iterator.next();
                if (!customFieldNames.contains(documentField.getPath())) {
                    allSelectedAreCustom = false;
                    break;
                }
            }
            deleteCustomFieldItem.setEnabled(allSelectedAreCustom);
        }
        else if (locked) {
            addCustomFieldItem.setEnabled(false);
            renameCustomFieldItem.setEnabled(false);
            deleteCustomFieldItem.setEnabled(false);
        }
        else {
            DocumentField documentField = (DocumentField) selection.getFirstElement();

            addCustomFieldItem.setEnabled(true);
            if (customFieldNames.contains(documentField.getPath())) {
                renameCustomFieldItem.setEnabled(true);
                deleteCustomFieldItem.setEnabled(true);
            }
            else {
                renameCustomFieldItem.setEnabled(false);
                deleteCustomFieldItem.setEnabled(false);
            }
        }
    }

    /**
     * Enables the target toolbar items from the selection: none for empty, a limited set for
     * several siblings, and per node kind for a single node.
     */
    final void updateTargetButtons(IStructuredSelection selection)
    {
        if (selection.isEmpty()) {
            changeSourceItem.setEnabled(false);
            changeTypeItem.setEnabled(false);
            addFieldItem.setEnabled(false);
            renameFieldItem.setEnabled(false);
            deleteFieldItem.setEnabled(false);
            flattenItem.setEnabled(false);
            relateItem.setEnabled(false);
            extractItem.setEnabled(false);
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
            moveToParentItem.setEnabled(false);
            embedItem.setEnabled(false);
            unwindItem.setEnabled(false);
        }
        else if (selection.size() > 1) {
            // A multiple selection that includes a root, or nodes under different parents,
            // disables everything.
            boolean disableAll = false;
            TreeNode parent = null;
            int first = -1;
            int last = -1;
            for(Object obj : selection.toList()) {
                if(obj instanceof RootNode){
                    disableAll = true;
                    break;
                }

                TreeNode node = (TreeNode) obj;
                if(parent == null) {
                    parent = node.getParent();
                }
                else {
                    if(node.getParent() != parent) {
                        disableAll = true;
                        break;
                    }
                }

                // Tracks the lowest and highest sibling index in the selection for the move
                // buttons.
                int position = node.getParent().getChildren().indexOf(node);
                if (first == -1) {
                    first = position;
                    last = position;
                }
                else if (position < first) {
                    first = position;
                }
                else if (position > last) {
                    last = position;
                }
            }

            if (disableAll) {
                changeSourceItem.setEnabled(false);
                changeTypeItem.setEnabled(false);
                addFieldItem.setEnabled(false);
                renameFieldItem.setEnabled(false);
                deleteFieldItem.setEnabled(false);
                flattenItem.setEnabled(false);
                relateItem.setEnabled(false);
                extractItem.setEnabled(false);
                moveUpItem.setEnabled(false);
                moveDownItem.setEnabled(false);
                moveToParentItem.setEnabled(false);
                embedItem.setEnabled(false);
                unwindItem.setEnabled(false);
            }
            else {
                changeSourceItem.setEnabled(false);
                changeTypeItem.setEnabled(false);
                addFieldItem.setEnabled(false);
                renameFieldItem.setEnabled(false);
                deleteFieldItem.setEnabled(true);
                flattenItem.setEnabled(false);
                relateItem.setEnabled(false);
                extractItem.setEnabled(false);
                // For example, four siblings with indices 1 and 3 selected enable move up, since 1
                // > 0, and disable move down, since 3 is the last index.
                moveUpItem.setEnabled(first > 0);
                moveDownItem.setEnabled(last < parent.getChildren().size() - 1);
                moveToParentItem.setEnabled(false);
                embedItem.setEnabled(false);
                unwindItem.setEnabled(false);
            }

            unwindItem.setEnabled(false);
        }
        else {
            TreeNode selectedNode = (TreeNode) selection.getFirstElement();

            TreeNode parent = selectedNode.getParent();
            List<SchemaNode> siblings = new ArrayList<>();
            if(parent != null) {
                siblings = parent.getChildren();
            }

            // A selected root allows adding a field into it, deleting the whole target, and
            // relating it when there are at least two targets.
            if (selectedNode instanceof RootNode) {
                changeSourceItem.setEnabled(false);
                changeTypeItem.setEnabled(false);
                addFieldItem.setEnabled(true);
                renameFieldItem.setEnabled(false);
                deleteFieldItem.setEnabled(true);
                flattenItem.setEnabled(false);
                relateItem.setEnabled(targets.size() > 1);
                extractItem.setEnabled(false);
                moveUpItem.setEnabled(false);
                moveDownItem.setEnabled(false);
                moveToParentItem.setEnabled(false);
                embedItem.setEnabled(false);
                unwindItem.setEnabled(false);
            }
            else {
                // A field named _id can only have siblings added or be related; it cannot be
                // renamed, deleted or moved.
                if(selectedNode.getName().equals("_id")) {
                    changeSourceItem.setEnabled(false);
                    changeTypeItem.setEnabled(false);
                    addFieldItem.setEnabled(true);
                    renameFieldItem.setEnabled(false);
                    deleteFieldItem.setEnabled(false);
                    flattenItem.setEnabled(false);
                    relateItem.setEnabled(targets.size() > 1);
                    extractItem.setEnabled(false);
                    moveUpItem.setEnabled(false);
                    moveDownItem.setEnabled(false);
                    moveToParentItem.setEnabled(false);
                    embedItem.setEnabled(false);
                    unwindItem.setEnabled(false);
                }
                else {
                    if(selectedNode instanceof FieldNode) {
                        FieldNode node = (FieldNode) selectedNode;


                        // Unwind entries built by unwindSelectedField keep only add, rename,
                        // delete and the move items.
                        changeSourceItem.setEnabled(!node.isUnwindEntry());
                        // Type changes need a source path, matching the check in changeFieldType.
                        changeTypeItem.setEnabled(!node.isUnwindEntry() && !Strings.isNullOrEmpty(selectedNode.getSourcePath()));
                        flattenItem.setEnabled(!node.isUnwindEntry() && node.hasChildren());
                        extractItem.setEnabled(!node.isUnwindEntry());
                        unwindItem.setEnabled(!node.isUnwindEntry());
                        moveToParentItem.setEnabled(!node.isUnwindEntry() && !(selectedNode.getParent() instanceof RootNode));
                        embedItem.setEnabled(!node.isUnwindEntry() && siblings.indexOf(selectedNode) > 0);
                        relateItem.setEnabled(!node.isUnwindEntry() && targets.size() > 1);
                    }
                    else {
                        changeSourceItem.setEnabled(false);
                        changeTypeItem.setEnabled(false);
                        flattenItem.setEnabled(false);
                        extractItem.setEnabled(false);
                        // Other node kinds, such as foreign keys, may be unwound only when they
                        // are arrays or have children.
                        unwindItem.setEnabled(selectedNode.isArray() || selectedNode.hasChildren());
                        moveToParentItem.setEnabled(!(selectedNode.getParent() instanceof RootNode));
                        embedItem.setEnabled(false);
                        relateItem.setEnabled(targets.size() > 1);
                    }

                    addFieldItem.setEnabled(true);
                    // Children of an array are named by position, so renaming them is disabled.
                    renameFieldItem.setEnabled(!selectedNode.getParent().isArray());
                    deleteFieldItem.setEnabled(true);
                    moveUpItem.setEnabled(siblings.indexOf(selectedNode) > 1);
                    moveDownItem.setEnabled(siblings.indexOf(selectedNode) < siblings.size() - 1);
                }
            }
        }
    }

    /**
     * Replaces the unit's source, reconnecting when the connection id changed, and starts a full
     * scan. If targets exist it asks whether to keep them; Cancel restores the previous source.
     */
    private void switchSource(CollectionSource sourceInfo, ScanSettings scanSettings){
        // The old source, settings and connection are saved first so the cancel branch can put
        // them back.
        UUID oldConnectionId = reschemaUnit.getSource().getConnectionId();
        MigrationSource oldSource = reschemaUnit.getSource();
        ScanSettings oldScanSettings = reschemaUnit.getScanSettings();
        Connection3 oldConnection = connection;

        reschemaUnit.setSource(sourceInfo);

        reschemaUnit.setScanSettings(scanSettings);

        refreshSourceBar();

        // An existing connection is kept only when the new source uses the same connection id.
        if (connection == null || !oldConnectionId.equals(sourceInfo.getConnectionId())) {
            connection =
                AppWindow.getInstance().getConnections().connectById(sourceInfo.getConnectionId(), false);
        }

        // On a failed connect the new source stays set on the unit and no scan starts.
        if (connection == null) {
            MessageDialogs.showError(getShell(), "Failed to connect",
                "Failed to connect to the selected source.");
        }
        else {
            boolean keepTargets = false;
            if(!reschemaUnit.getTargets().isEmpty()) {
                Boolean answer = MessageDialogs.askYesNoCancel(getShell(), "New source", "The reschema source has changed. Would you like to keep the current target configuration?");
                // A null answer means Cancel. The previous source, scan settings and connection
                // are restored, and no scan is started.
                if (answer == null) {
                    reschemaUnit.setSource(oldSource);
                    reschemaUnit.setScanSettings(oldScanSettings);
                    connection = oldConnection;
                    refreshSourceBar();
                    return;
                }

                // Yes keeps the targets; No lets scan clear the targets, operations and tabs.
                keepTargets = answer;
            }

            scan(sourceInfo, scanSettings, keepTargets);
        }

        // Shows the current side's collection again, so the main window follows the new source.
        refreshSelection();
    }

    /**
     * Scans again while keeping every target, its tab and its operations.
     */
    public void rescan(MigrationSource source, ScanSettings scanSettings) {
       scan(source, scanSettings, true);
    }

    /**
     * Shows the scanning page and starts an asynchronous scan of the source. On success it
     * installs the new schema and type breakdown, resets history, builds a new sample manager and
     * restores tabs; on failure it clears the schema and shows an error notice.
     */
    public void scan(MigrationSource source, ScanSettings scanSettings, boolean keepTargets) {
        ScanMode mode = scanSettings.getScanMode();
        int n = scanSettings.getNumDocsToScan();

        this.stackLayout.topControl = scanningPage;
        this.stackPane.layout();
        this.scanSpinner.startAnimation();

        // Start time of the scan, used by both callbacks to keep the scanning page visible for at
        // least one second.
        long startTime = System.currentTimeMillis();

        // With no connection, no scan runs and the field tree page is shown again.
        if (connection != null) {
            // Without keepTargets, everything derived from the old source is cleared before
            // scanning: log, targets, operations, the unit's target list and all tabs.
            if (!keepTargets) {
                clearLog();

                targets.clear();
                reschemaUnit.getOperations().clear();
                reschemaUnit.getTargets().clear();

                for (JsonTab tab : targetTabs.values()) {
                    tab.dispose();
                }
                targetTabs.clear();

                // Flushes at once so the cleared log shows now rather than on the next timer tick.
                flushLog();

                refreshTrees();
            }

            // Custom fields cannot be added while a scan runs; the success callback re-enables the
            // button.
            addCustomFieldItem.setEnabled(false);

            // The source fetches a limited number of documents per the scan mode and count; the
            // scanner calls back with the resulting schema or an error.
            scanner.exportAsync(source.fetchLimited(connection, mode, n),
                (result, spec, docCount) -> {
                    DocumentField2 schema = (DocumentField2) result;

                    if (scannedSchema != null) {
                        Set<DocumentField> previous = new HashSet<>(scannedSchema.getChildren());
                        Sets.difference(new HashSet<>(schema.getChildren()), previous);
                    }

                    // Builds a map from each field path, at every depth, to its weighted types;
                    // the walk runs before posting to the display thread, so it does not block the
                    // UI.
                    Map<String, Map<FieldType, Double>> outWeights = new HashMap<>();
                    Deque<DocumentField> deque =
                        new ArrayDeque<>(schema.getChildren());
                    while (!deque.isEmpty()) {
                        DocumentField field = deque.pop();

                        Map<FieldType, Double> weights = new HashMap<>();
                        for(Entry<FieldType, Double> entry : SqlColumnMapping.getWeightedTypes(field)) {
                            weights.put(entry.getKey(), entry.getValue());
                        }

                        outWeights.put(field.getPath(), weights);

                        if (field.hasChildren()) {
                            deque.addAll(field.getChildren());
                        }
                    }

                    // Widget and unit updates run on the display thread, and are skipped if the
                    // panel was disposed while scanning.
                    SwtUtils.asyncExecOnDisplay(() -> {
                        if (SwtUtils.isWidgetDisposedOrNull(this)) {
                            return;
                        }

                        scannedSchema = schema;
                        reschemaUnit.setSourceSchema(scannedSchema);
                        reschemaUnit.setTypeBreakdown(outWeights);

                        DocumentField[] rootElements = ((List<DocumentField>) scannedSchema.getChildren())
                            .toArray(new DocumentField[0]);

                        sourceViewer.setInput(rootElements);
                        sourceViewer.getTree().redraw();

                        // History is cleared and then seeded with the current targets, so undo
                        // cannot return to targets built on the previous schema.
                        history.clear();
                        publishTargets();

                        addCustomFieldItem.setEnabled(true);

                        long endTime = System.currentTimeMillis();
                        long duration = endTime - startTime;
                        if (duration < 1000) { // keep the scanning page visible for at least one second
                            try {
                                Thread.sleep(1000 - duration);
                            }
                            catch (InterruptedException e) {
                            }
                        }

                        scanSpinner.stop();
                        stopSpinner.stop();
                        stackLayout.topControl = treePage;
                        stackPane.layout();

                        addTargetItem.setEnabled(true);
                        onChange.run();

                        // The old manager is stopped and replaced by one for the current
                        // connection and source, which starts with no targets registered.
                        schemaMonitor.stop();
                        schemaMonitor = new SampleManager(connection, source, (line) -> {
                            SwtUtils.asyncExecOnDisplay(() -> {
                                appendLog(line);
                            });
                        });
                        schemaMonitor.loadSamples();

                        // Because the new manager knows no targets, kept targets get fresh tabs
                        // and registrations and the unit's operations are replayed; without
                        // keepTargets the lists are already empty.
                        if (keepTargets) {
                            for (JsonTab tab : targetTabs.values()) {
                                tab.dispose();
                            }
                            targetTabs.clear();

                            for (CollectionRef target : reschemaUnit.getTargets()) {
                                addTarget(target);
                            }

                            for (Operation operation : reschemaUnit.getOperations()) {
                                schemaMonitor.applyOperation(operation);
                            }
                        }

                        bindTargetFieldListeners();

                        String message =
                            "Your selected collection scan method detected " + schema.getFieldCount()
                                + " fields. Missing fields can be found by changing the scan method, " +
                                "or added through the toolbar.";
                        // The notice action can run long after this, so it checks whether the
                        // panel was disposed before reopening the scan-method wizard.
                        NoticeManager.instance.show(new NoticeConfig(NoticeType.SUCCESS,
                            "Reschema unit #" + unitNumber.get() + " - scan finished", message,
                            "Change scan method",
                            () -> {
                                if (!isDisposed()) {
                                    onSelected.accept(this);

                                    FieldWizard w =
                                        new FieldWizard("Change scan method", false, true, true,
                                            reschemaUnit.getScanSettings());

                                    if (new DialogHelper(getShell(), w).open() == Window.OK) {
                                        rescan(source, w.getOptions());
                                    }
                                }
                                else {
                                    MessageDialogs.showInformation(AppWindow.getShell(),
                                        "Unit not available", "The selected unit has been closed and "
                                            + "can no longer be accessed. To change the scan method "
                                            + " please open the unit once more and click the dropdown option "
                                            + "next to 'Change/merge source'.");
                                }
                            }));
                    });
                }, (Consumer<Throwable>) throwable -> {
                // The error is logged here, off the display thread, before the UI is reset.
                Logger.error("Failed to scan: ", throwable);

                SwtUtils.asyncExecOnDisplay(() -> {
                    // Failures while resetting the UI are caught and logged so the error notice
                    // below is still shown.
                    try {
                        scannedSchema = null;
                        reschemaUnit.setSourceSchema(scannedSchema);

                        sourceViewer.setInput(null);
                        sourceViewer.refresh();

                        refreshTrees();

                        long endTime = System.currentTimeMillis();
                        long duration = endTime - startTime;
                        if (duration < 1000) { // keep the scanning page visible for at least one second
                            try {
                                Thread.sleep(1000 - duration);
                            }
                            catch (InterruptedException e) {
                            }
                        }

                        scanSpinner.stop();
                        stopSpinner.stop();
                        stackLayout.topControl = treePage;
                        stackPane.layout();

                        bindTargetFieldListeners();

                        // With no schema, adding targets is disabled until a later scan succeeds.
                        addTargetItem.setEnabled(false);
                        onChange.run();
                    }
                    catch (RuntimeException e) {
                        Logger.error("Error inside the handling of exception: ", e);
                    }

                    NoticeManager.instance.show(new NoticeConfig(NoticeType.ERROR,
                        "Reschema unit #" + unitNumber.get() + " - scan failed",
                        throwable.getMessage(),
                        "Change scan method",
                        () -> {
                            FieldWizard w = new FieldWizard("Change scan method", false, true, true, reschemaUnit.getScanSettings());
                            if (new DialogHelper(getShell(), w).open() == Window.OK) {
                                rescan(source, w.getOptions());
                            }
                        }));
                });
            });
        }
        else {
            // No connection means no scan: the spinner stops, the tree page returns and an error
            // is shown.
            scanSpinner.stop();
            stackLayout.topControl = treePage;
            stackPane.layout();
            MessageDialogs.showError(getShell(), "Failed to connect",
                "Failed to connect to the selected source.");
        }
    }

    /**
     * Renames a target node unless the name is unchanged or already used by a sibling, then
     * regenerates and publishes its target.
     */
    final void renameField(SchemaNode node, String newName)
    {
        if(!node.getName().equals(newName)) {
            if (node.getParent().getChildren().stream().anyMatch(n -> n.getName().equals(newName))) {
                MessageDialogs.showError(getShell(), "Rename", "Cannot rename field to '" + newName + "' because a field with that name already exists.");
                return;
            }

            CollectionRef ref = node.getCollection();
            node.setName(newName);

            updateTarget(ref, true);

            refreshTrees();
        }
    }

    /**
     * Applies a batch of moves, each a node with its new index under the same parent, renumbering
     * array children, then regenerates the last move's collection once.
     */
    final void applyMoves(List<Pair<SchemaNode, Integer>> moves)
    {
        CollectionRef collection = null;

        for(Pair<SchemaNode, Integer> move : moves) {
            SchemaNode field = move.getFirst();
            int position = move.getSecond();

            // Any index outside the sibling range ends the method at once; for example, moving the
            // first child up gives -1.
            if(position < 0 || position >= field.getParent().getChildren().size()) {
                return;
            }

            TreeNode parent = field.getParent();
            collection = parent.getCollection();

            // The node is removed before inserting, so the index is counted in the list without
            // it.
            parent.removeChild(field);

            parent.insertChild(field, position);

            // Array children are named by position, so after a move every child is renamed 0, 1, 2
            // and so on.
            if (parent.isArray()) {
                position = 0;
                for (SchemaNode fn : parent.getChildren()) {
                    fn.setName(String.valueOf(position));
                    position++;
                }
            }
        }

        updateTarget(collection, true);
        refreshTrees();
    }

    /**
     * Adds a field under parentNode, either built from a source field with its subtree and type
     * breakdown, or as an empty field of the given type, then selects it.
     */
    private void addFieldTo(String name, FieldType type, DocumentField field, TreeNode parentNode)
    {
        FieldNode newNode = null;

        CollectionRef collection = parentNode.getCollection();
        if(field != null) {
            newNode = parentNode.buildFields(reschemaUnit.getTypeBreakdown(), field);
        }
        else {
            newNode = new FieldNode(name);
            if (type == FieldType.ARRAY) {
                newNode.setArray(true);
            }

            parentNode.addChild(newNode);
        }

        // The given name and type override whatever buildFields set from the source field.
        newNode.setName(name);
        newNode.setFieldType(type);

        // Under an array parent the chosen name is replaced by the child's position.
        if(parentNode.isArray()) {
            int position = 0;
            for(SchemaNode fn : parentNode.getChildren()) {
                fn.setName(String.valueOf(position));
                position++;
            }
        }

        updateTarget(collection, true);

        refreshTrees();
        // Focus, expansion and selection are set after refreshTrees so they apply to the newly
        // created tree items.
        targetViewer.getTree().setFocus();
        targetViewer.setExpandedState(newNode, true);
        targetViewer.setSelection(new StructuredSelection(newNode));
    }

    /**
     * Removes a whole target: its tab, its registration, its map entry and the unit's stored
     * schema. The manager is then rebuilt from the unit's operations and the result is published.
     */
    private void removeTargetNode(RootNode node) {
        CollectionRef oldRef = node.getCollection();

        removeTarget(oldRef);
        targets.remove(oldRef);
        reschemaUnit.setSchemas(targets);

        // All targets are reset and the unit's operations replayed, so output is regenerated for
        // the targets that remain.
        schemaMonitor.resetAllTargets();
        for (Operation operation : reschemaUnit.getOperations()) {
            schemaMonitor.applyOperation(operation);
        }

        clearLog();

        bindTargetFieldListeners();

        publishTargets();

        refreshTrees();
        onChange.run();
    }

    /**
     * Deletes the given nodes one at a time and renumbers array parents. A field whose path is _id
     * shows an error and ends the method.
     */
    private void deleteFields(List<SchemaNode> fields)
    {
        CollectionRef collection = null;

        for (SchemaNode field : fields) {
            if(field.getPath().equals("_id")) {
                MessageDialogs.showError(getShell(), "Delete", "Cannot delete field '_id'.");
                return;
            }

            TreeNode parent = field.getParent();
            collection = field.getCollection();

            parent.removeChild(field);

            if(parent.isArray()) {
                int i = 0;
                for (SchemaNode fn : parent.getChildren()) {
                    fn.setName(String.valueOf(i));
                    i++;
                }
            }
        }

        updateTarget(collection, true);
        refreshTrees();
        onChange.run();
    }

    /**
     * Moves a node into the sibling at its index plus newPosition, turning a field sibling into an
     * object or array container. Refuses _id and foreign keys as the node or the new parent.
     */
    private void embedField(SchemaNode node, int newPosition)
    {
        if(node.getPath().equals("_id")) {
            MessageDialogs.showError(getShell(), "Embed", "Cannot embed field '_id'");
            return;
        }

        CollectionRef collection = node.getCollection();
        TreeNode parent = node.getParent();
        if(parent != null) {
            List<SchemaNode> siblings = new ArrayList<>(parent.getChildren());
            int position = siblings.indexOf(node);

            SchemaNode newParent = siblings.get(position + newPosition);
            if(newParent.getPath().equals("_id")) {
                MessageDialogs.showError(getShell(), "Embed", "Cannot embed fields in '_id'");
                return;
            }

            if (newParent instanceof ForeignKeyNode) {
                MessageDialogs.showError(getShell(), "Embed", "Cannot embed fields in foreign keys");
                return;
            }

            // A field sibling becomes a container: an array type with an empty BsonArray fallback
            // when it is flagged as an array, otherwise an object type with an empty
            // BasicBSONObject.
            if(newParent instanceof FieldNode) {
                FieldNode parentNode = (FieldNode) newParent;

                if (newParent.isArray()) {
                    parentNode.setFieldType(FieldType.ARRAY);
                    parentNode.setFallbackValue(new BsonArray());
                }
                else {
                    parentNode.setFieldType(FieldType.OBJECT);
                    parentNode.setFallbackValue(new BasicBSONObject());
                }
            }

            parent.removeChild(node);
            newParent.addChild(node);

            // Both the old parent and the new parent are renumbered when they are arrays, since
            // children are named by position.
            if(parent.isArray()) {
                int i = 0;
                for (SchemaNode fn : parent.getChildren()) {
                    fn.setName(String.valueOf(i));
                    i++;
                }
            }

            if(newParent.isArray()) {
                int i = 0;
                for (SchemaNode fn : newParent.getChildren()) {
                    fn.setName(String.valueOf(i));
                    i++;
                }
            }

            updateTarget(collection, true);
            refreshTrees();
            onChange.run();
        }
    }

    /**
     * Moves the node from its parent into the grandparent at the parent's index plus position. For
     * example, with grandparent children [a, p, c] and offset 1 the node lands at index 2, giving
     * [a, p, node, c].
     */
    private void moveFieldBy(FieldNode node, int position)
    {
        CollectionRef collection = node.getCollection();

        TreeNode parent = node.getParent();
        if(parent != null) {
            TreeNode grandParent = parent.getParent();

            parent.removeChild(node);


            int newPosition = grandParent.getChildren().indexOf(parent) + position;
            grandParent.insertChild(node, newPosition);

            if(parent.isArray()) {
                int i = 0;
                for (SchemaNode fn : parent.getChildren()) {
                    fn.setName(String.valueOf(i));
                    i++;
                }
            }


            if(grandParent.isArray()) {
                int i = 0;
                for (SchemaNode fn : grandParent.getChildren()) {
                    fn.setName(String.valueOf(i));
                    i++;
                }
            }
        }

        updateTarget(collection, true);
        refreshTrees();
        onChange.run();
    }

    /**
     * Replaces a field with its children in place, keeping their order, unless a child's name
     * equals any name already under the parent.
     */
    private void flattenField(FieldNode fieldNode){
        CollectionRef collection = fieldNode.getCollection();

        TreeNode parentNode = fieldNode.getParent();

        // The check includes the flattened field itself, so a child with the same name as its
        // parent also counts as a clash.
        for(SchemaNode child : parentNode.getChildren()){
            for(SchemaNode otherChild : fieldNode.getChildren()){
                if(child.getName().equals(otherChild.getName())){
                    MessageDialogs.showError(AppWindow.getShell(), "Flatten", "Flattening this field would create a name clash, so the operation was aborted.");
                    return;
                }
            }
        }

        int position = parentNode.getChildren().indexOf(fieldNode);

        parentNode.removeChild(fieldNode);

        // Children are inserted one after another at the field's old index; for example, [x, addr,
        // y] with addr holding street and zip becomes [x, street, zip, y].
        for(SchemaNode child : fieldNode.getChildren()){
            parentNode.insertChild(child, position);
            position++;
        }

        if(parentNode.isArray()) {
            position = 0;
            for (SchemaNode fn : parentNode.getChildren()) {
                fn.setName(String.valueOf(position));
                position++;
            }
        }

        updateTarget(collection, true);
        refreshTrees();
    }

    /**
     * Regenerates one target's output: resets it in the sample manager and replays the operations
     * its root produces. It optionally pushes a history snapshot, then refreshes listeners, trees
     * and the debug listing.
     */
    private void updateTarget(CollectionRef ref, boolean publish) {
        schemaMonitor.resetTarget(ref);

        // The target must be in the targets map; the root's definitions are the full set of
        // operations for that collection.
        for (Operation op : targets.get(ref).toDefinitions()) {
            schemaMonitor.applyOperation(op);
        }

        if (publish) {
            publishTargets();
        }

        bindTargetFieldListeners();

        refreshTrees();

        onChange.run();

        // Lists every target's operation descriptions under its display text; the listing is shown
        // only in the debug tab.
        StringBuilder sb = new StringBuilder();

        for(Entry<CollectionRef, RootNode> entry : targets.entrySet()) {
            sb.append(entry.getKey().getDisplayText() + ":\n");
            sb.append(entry.getValue().toDefinitions().stream().map(Operation::getDescription).collect(Collectors.joining("\n")));
            sb.append("\n\n");
        }

        if(AppInfo.isDebug()) {
            debugText.setText(sb.toString());
        }
    }

    /**
     * Pushes a snapshot of all targets onto the undo history. Keys and roots are copied so later
     * edits to the live nodes do not change stored entries, and the LinkedHashMap keeps target
     * order.
     */
    final void publishTargets() {
        Map<CollectionRef, RootNode> outMap =
            new LinkedHashMap<>();

        for (Entry<CollectionRef, RootNode> entry : targets.entrySet()) {
            outMap.put(entry.getKey().copy(), entry.getValue().copy());
        }

        MapHolder holder = new MapHolder(outMap);
        history.push(holder);
    }

    /**
     * Returns the first selected target node, or null when nothing is selected.
     */
    public TreeNode selectedTarget() {
        TreeNode node = null;

        if (targetViewer.getStructuredSelection() != null) {
            node = (TreeNode) ((IStructuredSelection) targetViewer
                .getStructuredSelection()).getFirstElement();
        }

        return node;
    }

    /**
     * Returns every selected element cast to TreeNode, in selection order; a non-TreeNode element
     * would fail the cast.
     */
    public List selectedTargets()
    {
        List<TreeNode> nodes = new ArrayList<>();

        if (targetViewer.getStructuredSelection() != null) {
            IStructuredSelection selection = ((IStructuredSelection) targetViewer.getStructuredSelection());

            for(Object selectedItem : selection.toList()) {
                nodes.add((TreeNode) selectedItem);
            }
        }

        return nodes;
    }

    /**
     * Allows moving nodes within the target tree only, carried as text through the drag and drop
     * adapters.
     */
    private void setupDragDrop()
    {
        Transfer[] types = new Transfer[] { TextTransfer.getInstance() };

        int operations = DND.DROP_MOVE;
        targetViewer.addDragSupport(operations, types, new ColumnDragSource(this));
        targetViewer.addDropSupport(operations, types, new TargetTreeDropAdapter(this, targetViewer));
    }

    /**
     * Restores a history snapshot: copies it again so edits after an undo leave the stored entry
     * unchanged, replaces targets, and adds or removes tabs to match. The manager is then rebuilt
     * from the unit's operations.
     */
    private Consumer<MapHolder> restoreStateHandler() {
        return (reschema) -> {
            clearLog();

            Map<CollectionRef, RootNode> newTargets = new LinkedHashMap<>();
            for (Entry<CollectionRef, RootNode> entry : reschema.getMap().entrySet()) {
                newTargets.put(entry.getKey().copy(), entry.getValue().copy());
            }

            reschemaUnit.setSchemas(newTargets);
            targets = newTargets;

            // Tabs for targets missing from the snapshot are removed, and tabs are created for
            // targets that have none yet; tabs for targets in both stay as they are.
            Set<CollectionRef> toRemove = new HashSet<>(targetTabs.keySet());
            toRemove.removeAll(targets.keySet());
            Set<CollectionRef> toAdd = new HashSet<>(targets.keySet());
            toAdd.removeAll(targetTabs.keySet());

            for(CollectionRef ref : toRemove) {
                removeTarget(ref);
            }

            for(CollectionRef ref : toAdd) {
                addTarget(ref);
            }

            // The manager's targets are reset and the unit's stored operations replayed, as in
            // removeTargetNode.
            schemaMonitor.resetAllTargets();
            for (Operation operation : reschemaUnit.getOperations()) {
                schemaMonitor.applyOperation(operation);
            }

            refreshTrees();

            bindTargetFieldListeners();

            // No history entry is pushed here, so restoring does not create a new undo step.
            updateUndoButtons();
        };
    }

    private void updateUndoButtons()
    {
        undoItem.setEnabled(history.canUndo());
        redoItem.setEnabled(history.canRedo());
    }

    /**
     * Shows the unit's current source in the selector and lays out the whole bar again, since the
     * source name can change its width.
     */
    public void refreshSourceBar() {
        sourceSelector.setContentPiece(reschemaUnit.getSource());
        sourceSelector.getParent().layout(true, true);
    }
}
