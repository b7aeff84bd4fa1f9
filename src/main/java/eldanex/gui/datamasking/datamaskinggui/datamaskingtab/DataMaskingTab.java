/*
 * Edits a data masking job inside a closable tab. The job holds units, each built from a database
 * and collection pair and carrying a mapping, and the tab shows them in an overview table plus one
 * sub-tab per opened unit. The static create methods and the state-restoring constructor build the
 * tab, bind the source and target connections, and keep the job's connection ids in step with
 * them. Job edits reach onChange through the job listener, which refreshes the table and an
 * asterisk dirty marker; the marker compares the job's map with a saved baseline that each save
 * resets. captureState and the map-based constructor write and read the same keys, so the tab can
 * be rebuilt with its open unit tabs and its selected tab.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;



import t3.utils.sqlexport.schema.FieldSpec;
import t3.utils.sqlexport.ValidationIssue;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabManager;
import t3.eldanex.gui.migration.CollectionSelectDialog;
import app.task2.DataMaskingTask;
import app.task2.DataMaskingUtils;
import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.Refreshable;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskOptionsBuilder;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.UnsavedChangesPrompt;
import app.utils.ChangeEvent;
import app.utils.TaskEditorHost;
import app.utils.AppInfo;
import app.utils.AppFeature;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionClosedListener;
import app.utils.connman.ConnectionManager2;
import app.utils.export.NamedExportItem;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.DualConnectionTab;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dbops.TutorialType;

public class DataMaskingTab extends DualConnectionTab
        implements Refreshable, Validatable, TaskEditorHost, Lifecycle, ChangeEvent {

    private static final String TAB_NAME = "DataMaskingTab";

    /**
     * Selector widgets for the source and target connection. Their label switches between a select
     * and a change action, and the matching default item is put back as content whenever that side
     * is refreshed or detached.
     */
    DragAndDropComposite sourceSelector;
    NamedExportItem sourceDefault;
    DragAndDropComposite targetSelector;
    NamedExportItem targetDefault;

    /**
     * The job being edited; the constructor registers the job listener and setState on this
     * instance.
     */
    final DataMaskingJob job;
    /**
     * Baseline that isModified compares with job. A save replaces it with a copy of the saved
     * task's job, and execute replaces it with a new DataMaskingJob.
     */
    private DataMaskingJob savedJob;
    TabFolder2 tabFolder;
    CheckboxTableViewer unitTable;
    CTabItem overviewTab;
    ToolItem addItem;
    ToolItem editItem;
    ToolItem removeItem;
    /**
     * Open unit sub-tabs keyed by unit. openUnitTab reuses an entry instead of building a second
     * tab, and an entry is dropped when its tab item is disposed while the app runs.
     */
    private final Map<DataMaskingUnit, MaskingTabPanel> unitTabs;
    /**
     * Wraps the outer tab item; the task controller and the dirty marker reach the item through
     * it.
     */
    private final TabHolder tabItemHolder;

    /**
     * Kept as fields so the instance given to addClosedListener is the same one later passed to
     * removeClosedListener. A closed source or target connection detaches that side from the tab.
     */
    private final ConnectionClosedListener sourceListener = c -> detachSourceConnection();
    private final ConnectionClosedListener targetListener = c -> detachTargetConnection();

    /**
     * Assigned in buildUi; the tab item callback set in the constructor reads it only when that
     * callback fires later.
     */
    private TaskEditorController task;

    /**
     * Starts a new job with a random id. With a connection, both sides use it and a unit is added
     * for each pair with a non-blank database and a non-null, non-empty collection: ("shop",
     * "orders") is added, while (" ", "orders") and ("shop", "") are dropped. Without a
     * connection, one is chosen only when the results view has exactly one open connection.
     */
    public static DataMaskingTab create(Composite parent, TabItem2 tab, Connection3 connection,
                                        List<Pair<String, String>> collections) {
        DataMaskingJob job = new DataMaskingJob(UUID.randomUUID());
        if (connection != null) {
            UUID connId = connection.getId();
            job.setSourceConnectionId(connId);
            job.setTargetConnectionId(connId);
            collections.forEach(p -> {
                String databaseName = p.getFirst();
                String collectionName = p.getSecond();
                if (StringUtils.isNotBlank(databaseName) && !Strings.isNullOrEmpty(collectionName)) {
                    DataMaskingUnit unit = DataMaskingUnit.create(job, databaseName, collectionName);
                    job.addUnit(unit);
                }
            });
        } else {
            AppWindow instance = AppWindow.getInstance();
            List<Connection3> openConnections = instance.getResultsView().getOpenConnections();
            if (openConnections.size() == 1) {
                UUID connId = openConnections.get(0).getId();
                job.setSourceConnectionId(connId);
                job.setTargetConnectionId(connId);
            }
        }

        // Five arguments select the overload taking a savedJob, here null, so the constructor
        // copies the new job as its baseline and setConnsDisabled is false.
        return create(parent, tab, job, null, null);
    }

    /**
     * Opens a stored job. The tab edits the result of job.copy() and keeps a copy of that as the
     * baseline, so both start from the same state. setConnsDisabled true keeps connection binding
     * from replacing unit mappings.
     */
    public static DataMaskingTab create(Composite parent, TabItem2 tab, DataMaskingJob job,
                                        DataMaskingTask task) {
        DataMaskingJob savedJob = job.copy();
        return create(parent, tab, savedJob, savedJob.copy(), task, true);
    }

    /**
     * Keeps the given baseline, so a job that differs from it reports as modified.
     * setConnsDisabled false lets the masking dialog results from connection binding replace unit
     * mappings.
     */
    public static DataMaskingTab create(Composite parent, TabItem2 tab, DataMaskingJob job,
                                        DataMaskingJob savedJob, DataMaskingTask task) {
        return create(parent, tab, job, savedJob, task, false);
    }

    public static DataMaskingTab create(Composite parent,
                                        TabItem2 tab,
                                        DataMaskingJob job,
                                        DataMaskingJob savedJob,
                                        DataMaskingTask task,
                                        boolean setConnsDisabled) {
        // Construction and activate() run in this order, and bindConnections is always true on
        // this path. Only the state-restoring constructor passes false.
        DataMaskingTab tabPanel = new DataMaskingTab(parent, tab, job, savedJob, task, setConnsDisabled, true);
        tabPanel.activate();

        // Look up the in-app tutorial for data masking
        TutorialType.DATA_MASKING.getInAppTutorial(tab.getFolder());

        return tabPanel;
    }

    /**
     * Connection binding is requested before unitTabs and the widgets exist, so the source
     * callback checks addItem before use, and buildUi sets addItem again once the toolbar is
     * built. The selection adapter is added last because buildUi creates tabFolder.
     */
    private DataMaskingTab(Composite parent,
                           TabItem2 tabItem,
                           DataMaskingJob job,
                           DataMaskingJob savedJob,
                           DataMaskingTask task,
                           boolean setConnsDisabled,
                           boolean bindConnections) {
        super(parent, SWT.NONE, null, null);
        this.tabItemHolder = new TabHolder(tabItem);
        // Dereferences task, which buildUi assigns below; keeps the task controller's shell in
        // step with the shell hosting the tab content.
        tabItem.addCallback((s, e) -> this.task.setShell(e.getContent().getShell()));
        this.job = job;
        // Job changes arrive in onChange; the cast selects the ChangeEvent listener type.
        this.job.addListener((ChangeEvent) this);
        this.job.setState(this);

        // A null baseline makes the current job count as unmodified.
        if (savedJob == null) {
            this.savedJob = job.copy();
        } else {
            this.savedJob = savedJob;
        }

        if (bindConnections) {
            // Source callback: refreshes the selector, watches for the connection closing, and
            // syncs each unit with updateTable set to the inverse of setConnsDisabled. Add unit is
            // enabled only when a source connection is present.
            withBothConnections(
                    job.getSourceConnectionId(), (Consumer<Connection3>) c -> {
                        refreshSourceSelector();
                        addConnectionListener(c, sourceListener);
                        applyUnitsEnabled(setConnsDisabled);
                        if (SwtUtils.isWidgetAlive(addItem)) {
                            addItem.setEnabled(c != null);
                        }
                        notifyStateChanged();
                    },
                    job.getTargetConnectionId(), (Consumer<Connection3>) c -> {
                        refreshTargetSelector();
                        addConnectionListener(c, targetListener);
                        notifyStateChanged();
                    }
            );
        }
        unitTabs = new ConcurrentHashMap<>();
        buildUi(task);

        tabFolder.addSelectionListener(new TabSelectionAdapter(this));
    }

    /**
     * Rebuilds a tab from a captured state. The parent and tab item come from msp, the job and the
     * optional baseline from the maps written by captureState, and the task is looked up by id and
     * name. With setConnsDisabled true and bindConnections false, connections are bound further
     * down through setSourceConnection and setTargetConnection instead.
     */
    public DataMaskingTab(DataMaskingTabFeature tabFeature, KeyValues msp) {
        this(
                (Composite) msp.get("parent"),
                (TabItem2) msp.get("tabItem"),
                DataMaskingJob.fromMap((Map) tabFeature.get("job")),
                tabFeature.get("savedJob") != null
                        ? DataMaskingJob.fromMap((Map) tabFeature.get("savedJob"))
                        : null,
                (DataMaskingTask) TaskManager.getInstance().getOrFindTask((UUID) tabFeature.get("taskId"), (String) tabFeature.get("taskName")),
                true, false
        );

        // The tab is registered with OpenTabManager under the found task's id; if no task is
        // found, the tab stays unregistered.
        Task task = TaskManager.getInstance().getOrFindTask((UUID) tabFeature.get("taskId"), (String) tabFeature.get("taskName"));
        if (task != null) {
            OpenTabManager.getInstance().registerTab(this, task.getId());
        }

        // Queued on the display so the marker is computed after construction has finished.
        SwtUtils.asyncExecOnDisplay(this::updateDirtyMarker);

        if (job != null) {
            // restoreOpenUnits runs only inside the source callback, after setSourceConnection has
            // applied the connection.
            withSource(
                    job.getSourceConnectionId(),
                    (Consumer<Connection3>) c -> {
                        setSourceConnection(c);
                        restoreOpenUnits(tabFeature);
                    }
            );
            withTarget(
                    job.getTargetConnectionId(),
                    (Consumer<Connection3>) c -> setTargetConnection(c)
            );
        }
    }

    /**
     * Adds or strips one trailing asterisk on the tab item. When modified, text equal to the task
     * name gets "*", and other text gets one only if it lacks it: "mask1" becomes "mask1*", and
     * "mask1*" stays as it is. When unmodified, text that ends in "*" and differs from the name
     * loses its last character, so "mask1*" returns to "mask1".
     */
    private void updateDirtyMarker() {
        String name = task.getTaskName();
        TabItem2 tabItem = tabItemHolder.getTabItem();
        // The method is queued through asyncExec, so the tab item or the tab may already be
        // disposed when it runs; either case ends the update.
        if (SwtUtils.isWidgetDisposedOrNull(tabItem)) {
            return;
        }
        String text = tabItem.getText();

        if (isDisposed()) {
            return;
        }

        if (isModified()) {
            if (!text.equals(name)) {
                if (!text.endsWith("*")) {
                    tabItem.setText(text + "*");
                }
            } else {
                tabItem.setText(text + "*");
            }
        } else {
            if (text.endsWith("*") && !text.equals(name)) {
                tabItem.setText(text.substring(0, text.length() - 1));
            }
        }
    }

    /**
     * Compares the map forms of both jobs, so any difference in those maps counts as an edit; with
     * no baseline, nothing counts as modified.
     */
    private boolean isModified() {
        if (savedJob == null) {
            return false;
        }

        return !savedJob.toMap().equals(job.toMap());
    }

    /**
     * For each unit, updateTable is the inverse of setConnsDisabled: true keeps the existing
     * mappings, and false lets the masking dialog result replace them.
     */
    private void applyUnitsEnabled(boolean setConnsDisabled) {
        for (DataMaskingUnit unit : job.getUnits()) {
            syncUnit(unit, !setConnsDisabled);
        }
    }

    /**
     * Builds a three-column top strip with the task panel and toolbar, then a tab folder whose
     * overview tab starts selected. The task controller is wired to this tab: describeAllIssues
     * and describeEnabledIssues supply the run and save problems, newUnit builds the task to save,
     * isModified is the confirm supplier, and close handles closing.
     */
    private void buildUi(@Nullable DataMaskingTask task) {
        setLayout(GridLayoutBuilder.withoutSpacing().build());

        Composite comp = new Composite(this, SWT.NONE);
        {
            final UUID taskId = task != null ? task.getId() : null;
            final String taskFullName = task != null ? task.getName() : null;
            final UUID dirId = task != null ? task.getFolderId() : null;
            this.task = new TaskOptionsBuilder()
                    .setTaskId(taskId)
                    .setTaskName(taskFullName)
                    .setParentId(dirId)
                    .setTaskType(app.task.ui.TaskType.DATA_MASKING)
                    .setRunProblemsSupplier(this::describeAllIssues)
                    .setSaveProblemsSupplier(this::describeEnabledIssues)
                    .setShell(getShell())
                    .setTaskFactory(this::newUnit)
                    .setResultHandler(
                            (DataMaskingTask t) -> {
                                // After a save, the saved task's job becomes the new baseline.
                                // Setting the tab text to the plain task name drops any asterisk.
                                savedJob = t.getJob().copy();
                                TabItem2 item = tabItemHolder.getTabItem();
                                if (!item.isDisposed()) {
                                    item.setText(this.task.getTaskName());
                                }
                                OpenTabManager.getInstance().registerTab(this, t.getId());
                                notifyStateChanged();
                            }
                    )
                    .setRunHandler(this::runEnabledUnits)
                    .setConfirmSupplier(this::isModified)
                    .setTabHolder(tabItemHolder)
                    .setCloseHandler(this::close)
                    .build()
            ;
        }
        comp.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
        comp.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 5, 5).columns(3).equalWidthColumns(false).build());
        {
            new TaskPanelBuilder()
                    .setRunLabel("Run all units")
                    .hideCancel()
                    .build(comp, SWT.NONE, this.task)
                    .setLayoutData(LayoutDataBuilder.create().build());
            ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(comp);
            toolBar.setLayoutData(LayoutDataBuilder.create().build());
            {
                final ToolItem runItem = new ToolItem(toolBar, SWT.PUSH);
                runItem.setImage(IconRegistry2.getIcon(GuiIcon.RunSelection));
                runItem.setText("Run enabled units");
                runItem.setToolTipText("Run units that are enabled in the unit table");
                runItem.addSelectionListener(new RunEnabledSelectionAdapter(this));

                // Add unit is enabled only while a source connection is set; setSourceConnection
                // and onJobUpdated toggle it.
                addItem = new ToolItem(toolBar, SWT.PUSH);
                addItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
                addItem.setText("Add unit");
                addItem.setToolTipText("Add data masking unit");
                addItem.addSelectionListener(new CollectionPanel(this));

                editItem = new ToolItem(toolBar, SWT.PUSH);
                editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
                editItem.setText("Edit unit");
                editItem.setToolTipText("Configure data masking configuration for this unit");
                editItem.addSelectionListener(new EditUnitsSelectionListener(this));
                editItem.setEnabled(false);

                removeItem = new ToolItem(toolBar, SWT.PUSH);
                removeItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
                removeItem.setText("Remove unit");
                removeItem.setToolTipText("Remove data masking unit");
                removeItem.addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> removeSelectedUnits()));
                removeItem.setEnabled(false);
            }
        }

        comp = new Composite(this, SWT.NONE);
        comp.setLayoutData(
                LayoutDataBuilder.create().alignment(4, 4).grab(true, true).build()
        );
        comp.setLayout(
                GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 8).build()
        );
        {
            tabFolder = SwtUtils.createTabFolder(comp);
            tabFolder.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
            // Any tab switch, including those forced through notifyListeners, refreshes the dirty
            // marker.
            tabFolder.addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> notifyStateChanged()));

            final Composite composite = createOverviewTab(tabFolder);

            overviewTab = tabFolder.addTab("Overview", composite);
            tabFolder.setSelection(overviewTab);
        }

        // Covers the case where the source binding callback ran before addItem existed.
        this.addItem.setEnabled(getSourceConnection() != null);
    }

    private Composite createOverviewTab(Composite top) {
        return new MappingController(this, top);
    }

    /**
     * Run problems: validates the job's active units and keeps only each issue's description.
     */
    @SuppressWarnings("unchecked")
    private List describeAllIssues() { return describeIssues(job.getActiveUnits()); }

    /**
     * Save problems: validates every unit of the job.
     */
    @SuppressWarnings("unchecked")
    private List describeEnabledIssues() { return describeIssues(job.getUnits()); }

    @SuppressWarnings("unchecked")
    private List describeIssues(List<DataMaskingUnit> units) {
        return job.validate(getSourceConnection(), getTargetConnection(), units)
                  .stream()
                  .map(issue -> issue.description)
                  .collect(Collectors.toList());
    }

    /**
     * Validates the active units first and lists all issues, one per line, in a single error
     * dialog; if any issue exists, nothing runs.
     */
    final void runAllUnits() {
        List<DataMaskingUnit> units = job.getActiveUnits();
        if (!validateUnits(units)) {
            return;
        }
        runUnits(units);
    }

    private void runEnabledUnits() { runUnits(job.getActiveUnits()); }

    /**
     * Runs the units selected in the table without validateUnits; the confirmation and feature
     * checks in runUnits still apply.
     */
    final void runSelectedUnits() { runUnits(getSelectedUnits()); }

    @SuppressWarnings("unchecked")
    private boolean validateUnits(List units) {
        List<ValidationIssue> issues = job.validate(getSourceConnection(), getTargetConnection(), units);

        if (!issues.isEmpty()) {
            MessageDialogs.showError(
                    getShell(),
                    "Failed to Run",
                    "You must correct the following issues before proceeding:\n\n" +
                    issues.stream()
                          .map(issue -> issue.description)
                          .collect(Collectors.joining("\n"))
            );
            return false;
        }

        return true;
    }

    private boolean confirmExecution(List units) {
        return app.task.ui.ConfirmDialogs.confirmDataMasking(getShell(), units, app.task.ui.JobMode.JOB_EXECUTION);
    }

    /**
     * The steps run in a fixed order: user confirmation, then the license check, then the notice
     * of the document limit when it applies, then execution. Any exception is logged and shown instead of being
     * thrown to the SWT event loop.
     */
    @SuppressWarnings("unchecked")
    private void runUnits(List units) {
        if (!confirmExecution(units)) {
            return;
        }
        try {
            if (!AppInfo.checkFeature(getShell(), AppFeature.DATA_MASKING)) {
                return;
            }

            if (DataMaskingUtils.isLicensed()) {
                DataMaskingUtils.showMaskingLimitDialog(getShell());
            }

            AppWindow instance = AppWindow.getInstance();
            instance.applyDataMasking(job, units, false);

        } catch (Exception e) {
            Logger.warn(e);
            MessageDialogs.showError(
                    getShell(),
                    "Error during data masking",
                    e.getMessage(),
                    e
            );
        }
    }

    final void onUnitsChanged() { notifyStateChanged(); }

    /**
     * Called after the job, its units or the tab's selection changed: refreshes the dirty marker
     * on the display thread, once the change is complete.
     */
    final void notifyStateChanged() {
        if (!isDisposed()) {
            SwtUtils.asyncExecOnDisplay(this::updateDirtyMarker);
        }
    }

    /**
     * Runs for each job change: re-enables Add unit from the source state, refreshes the unit
     * table and queues the dirty marker, once directly and once through notifyStateChanged.
     */
    private void onJobUpdated() {
        SwtUtils.asyncExecIfAlive(
                addItem,
                () -> addItem.setEnabled(getSourceConnection() != null)
        );
        refreshUnitTable();

        SwtUtils.asyncExecOnDisplay(this::updateDirtyMarker);
        notifyStateChanged();
    }

    @Override
    public void validate(StartupSettings mbp) {
        if (isModified()) {
            UnsavedChangesPrompt.promptUnsaved(this, mbp, task);
        }
    }

    @Override
    public boolean close(boolean starting) {
        if (!starting) {
            if (!isValid2()) {
                return false;
            }
        }
        tabItemHolder.getTabItem().dispose();
        return true;
    }

    @Override
    public void execute() {
        this.savedJob = new DataMaskingJob();
        updateDirtyMarker();
        notifyStateChanged();
    }

    @Override
    public void onChange(Object o) {
        if (o instanceof DataMaskingJob) {
            onJobUpdated();
        }
    }

    @Override
    public TaskEditorController getModel() { return task; }

    public boolean isSaveable() { return false; }

    /**
     * Returns true when the user answers No, so callers abort on true and delete on false.
     */
    private boolean confirmDelete() {
        boolean b = MessageDialogs.confirmYesNo(
                getShell(),
                "Delete data masking units",
                "This action will permanently delete the selected data masking units.\n\nAre you sure you want to proceed?"
        );

        return !b;
    }

    /**
     * Queued on the tab folder. It selects the overview first so no removed tab stays selected,
     * then disposes every open unit tab; their dispose listeners drop the map entries while the
     * app runs.
     */
    private void clearUnitTabs() {
        SwtUtils.asyncExecIfAlive(
                tabFolder,
                () -> {
                    tabFolder.setSelection(overviewTab);

                    unitTabs.values()
                            .stream()
                            .map(t -> findUnitTab(tabFolder, t))
                            .forEach(Widget::dispose);
                }
        );
    }

    /**
     * The label shows the select action when no source is set and the change action otherwise, and
     * the default item is put back into the selector.
     */
    private void refreshSourceSelector() {
        SwtUtils.asyncExecIfAlive(
                sourceSelector,
                () -> {
                    sourceSelector.setConnectionInfo(getSourceConnection() == null ? ChangeSourceAction.SELECT_SOURCE : ChangeSourceAction.CHANGE_SOURCE);
                    sourceSelector.setContentPiece(sourceDefault);
                }
        );
    }

    private void refreshTargetSelector() {
        SwtUtils.asyncExecIfAlive(
                targetSelector,
                () -> {
                    targetSelector.setConnectionInfo(getTargetConnection() == null ? ChangeSourceAction.SELECT_TARGET : ChangeSourceAction.CHANGE_TARGET);
                    targetSelector.setContentPiece(targetDefault);
                }
        );
    }

    /**
     * Moves the closed listener from the old target to the new one and stores the new id in the
     * job. A null connection, or one the connection manager does not hold (which also shows an
     * error dialog), clears both the target and its id.
     */
    void setTargetConnection(Connection3 connection) {
        // The connection is only kept if it is saved in the connection manager
        Connection3 tgtConn = connection;

        Connection3 oldTgtConn = getTargetConnection();
        if (oldTgtConn != null) {
            oldTgtConn.removeClosedListener(targetListener);
        }

        if (tgtConn != null && isConnectionSaved(tgtConn)) {
            addConnectionListener(connection, targetListener);
            job.setTargetConnectionId(connection.getId());
        } else {
            tgtConn = null;
            job.setTargetConnectionId(null);
        }
        setTarget(tgtConn);
        updateUnitStates();
        refreshTargetSelector();
    }

    @SuppressWarnings("unchecked")
    private void updateUnitStates() {
        for (DataMaskingUnit unit : job.getUnits()) {
            ConfigNode config = unit.getMapping();

            if (unit.isIncludedInJob()) {
                config.setEnabled(true);
            } else {
                config.setEnabled(false);
            }
        }
    }

    /**
     * Same steps as setTargetConnection, plus the Add unit state. When no target is set, the
     * target follows the source: an unsaved source has become null here, so the target is cleared
     * without a second dialog, while a saved source is checked once more and becomes the target.
     */
    protected void setSourceConnection(Connection3 connection) {
        Connection3 srcConn = connection;
        Connection3 oldSrcConn = getSourceConnection();

        if (oldSrcConn != null) {
            oldSrcConn.removeClosedListener(sourceListener);
        }

        if (srcConn != null && isConnectionSaved(srcConn)) {
            addConnectionListener(srcConn, sourceListener);
            job.setSourceConnectionId(srcConn.getId());
            addItem.setEnabled(true);
        } else {
            srcConn = null;
            job.setSourceConnectionId(null);
            addItem.setEnabled(false);
        }

        setSource(srcConn);
        updateUnitStates();
        refreshSourceSelector();
        if (getTargetConnection() == null) {
            setTargetConnection(srcConn);
        }
    }


    /**
     * Looks the connection up by id in ConnectionManager2; no match shows an error dialog and
     * returns false.
     */
    private boolean isConnectionSaved(Connection3 connection) {
        Connection4 c =
                (Connection4) ConnectionManager2.getInstance().findConnection(connection.getId());
        if (c == null) {
            MessageDialogs.showError(
                    getShell(),
                    "Failed to retrieve connection",
                    "This connection is not saved in the connection manager."
            );
            return false;
        }
        return true;
    }

    /**
     * Deletes only after confirmation, then renumbers the remaining unit tabs, refreshes the table
     * and resets the baseline through execute.
     */
    final void removeSelectedUnits() {
        // on the overview tab the units selected in the unit table are removed
        boolean tabSelected = tabFolder.getSelection() != overviewTab;

        // on a unit tab only the unit of that tab is removed
        if (tabSelected) {
            // Finds the unit whose panel's tab item is the selected item; a selected tab with no
            // unit entry ends the method.
            Optional<Map.Entry<DataMaskingUnit, MaskingTabPanel>> optUnit = unitTabs.entrySet()
                    .stream()
                    .filter(e -> findUnitTab(tabFolder, e.getValue()) == tabFolder.getSelection())
                    .findFirst();

            if (optUnit.isEmpty()) {
                return;
            }

            boolean b = confirmDelete();
            if (b) {
                return;
            }

            DataMaskingUnit unit = optUnit.get().getKey();
            job.removeUnit(unit);

            // close selected tab
            CTabItem item = tabFolder.getSelection();
            // setSelection sends no Selection event, so the folder's selection listeners are
            // notified by hand, which also refreshes the dirty marker.
            tabFolder.setSelection(overviewTab);
            tabFolder.notifyListeners(SWT.Selection, null);

            if (!SwtUtils.isWidgetDisposedOrNull(item)) {
                item.dispose();
                // The map entry is removed here only when the item was still alive to dispose.
                unitTabs.remove(unit);
            }
        } else {
            // Each unit whose tab is open has that tab closed; units without an open tab are only
            // removed from the job.
            List<DataMaskingUnit> selectedUnits = getSelectedUnits();
            if (selectedUnits.isEmpty()) {
                return;
            }

            boolean confirmed = confirmDelete();
            if (confirmed) {
                return;
            }

            job.removeUnits(selectedUnits);

            selectedUnits.forEach(unit -> {
                MaskingTabPanel unitTab = unitTabs.get(unit);
                if (unitTab != null) {
                    CTabItem item = findUnitTab(tabFolder, unitTab);
                    if (item != null) {
                        item.dispose();
                        unitTabs.remove(unit);
                    }
                }
            });
        }

        renumberUnitTabs();
        unitTable.refresh();
        execute(); // update the dirty marker
    }

    /**
     * Tab titles follow each unit's position in job.getUnits(), counting from 1: with units A, B
     * and C, removing B changes C's tab from #3 to #2. Disposed items are skipped.
     */
    private void renumberUnitTabs() {
        unitTabs.forEach((u, t) -> {
            CTabItem item = findUnitTab(tabFolder, t);
            if (SwtUtils.isWidgetDisposedOrNull(item)) {
                return;
            }
            item.setText("Data Masking Unit #" + (job.getUnits().indexOf(u) + 1));
        });
    }

    /**
     * Needs the feature check and a source connection. The dialog lists the source's collections
     * read-only, and only OK continues. Each selected item's name and value become the unit's
     * database and collection, the target defaults to the source, and the new units go after the
     * existing ones.
     */
    final void addUnitsFromDialog() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        Connection3 source = getSourceConnection();
        if (source == null) {
            return;
        }

        Shell shell1 = getShell();
        CollectionSelectDialog dialog = new CollectionSelectDialog(shell1, source);
        dialog.setEditable(false);
        if (dialog.open() != Window.OK) {
            return;
        }

        List<DataMaskingUnit> units = dialog.getSelectedItems()
                .stream()
                .map(e -> {
                    return DataMaskingUnit.create(job, e.getName(), e.getValue());
                })
                .collect(Collectors.toList());
        if (getTargetConnection() == null) {
            setTargetConnection(source);
        }
        addUnits(units, job.getUnits().size());
    }

    /**
     * Inserts the units into the job at index i. Then, on the display thread, each unit goes
     * through the masking dialog, which stores the result as its mapping and opens the unit's tab
     * afterwards.
     */
    final void addUnits(List<DataMaskingUnit> units, int i) {
        job.addUnits((List) units, i);
        SwtUtils.asyncExecIfAlive(
                unitTable.getControl(),
                () -> {
                    units.forEach(this::addUnitToTable);
                }
        );
    }

    private void addUnitToTable(DataMaskingUnit unit) {
        syncUnitWithCallback(unit, true, this::openUnitTab);
    }

    private void syncUnit(DataMaskingUnit unit, boolean updateTable) {
        syncUnitWithCallback(unit, updateTable, null);
    }

    /**
     * Does nothing unless the source is set and connected. Otherwise it opens the masking dialog
     * for the unit's source names. The result, cast to FieldSpec, is wrapped in a ConfigNode and
     * stored as the unit's mapping only when updateTable is true; the callback, if given, runs
     * later on the display thread.
     */
    private void syncUnitWithCallback(DataMaskingUnit unit,
                                      boolean updateTable,
                                      Consumer<DataMaskingUnit> callback) {
        Connection3 srcC = getSourceConnection();
        if (srcC != null && srcC.isConnected()) {
            DataMaskingUtils.openMaskingDialog(this, srcC, unit.getSource().getPrimaryName(), unit.getSource().getSecondaryName(), (r, s) -> {
                ConfigNode config = new ConfigNode((FieldSpec) r);
                if (updateTable) {
                    unit.setMapping(config);
                }
                if (callback != null) {
                    SwtUtils.asyncExecOnDisplay(() -> callback.accept(unit));
                }
            });
        }
    }

    /**
     * Opens a tab for each selected unit after the feature check. An empty selection ends quietly,
     * while a missing source connection shows an error instead.
     */
    final void editSelectedUnits() {
        if (!AppInfo.checkFeature(getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        List<DataMaskingUnit> selectedUnits = getSelectedUnits();
        if (selectedUnits.isEmpty()) {
            return;
        }
        if (getSourceConnection() == null) {
            MessageDialogs.showError(
                    getShell(),
                    "No MongoDB Source Connection",
                    "Please select a MongoDB source connection before editing a unit"
            );
            return;
        }

        openUnitTabs(selectedUnits);
    }

    /**
     * Reuses the unit's panel when it has one, or creates it, then selects its tab and fires
     * Selection by hand because setSelection does not.
     */
    private void openUnitTab(DataMaskingUnit unit) {
        MaskingTabPanel missingUnitPanel = unitTabs.get(unit);
        if (missingUnitPanel == null) {
            missingUnitPanel = createUnitTab(unit);
        }

        CTabItem item1 = findUnitTab(tabFolder, missingUnitPanel);
        if (item1 != null) {
            tabFolder.setSelection(item1);
            tabFolder.notifyListeners(SWT.Selection, null);
        }
        notifyStateChanged();
    }

    private void openUnitTabs(List<DataMaskingUnit> selectedItems) { selectedItems.forEach(this::openUnitTab); }

    /**
     * Linear search for the live item whose control is this exact panel; returns null for a null
     * panel or when nothing matches.
     */
    private CTabItem findUnitTab(CTabFolder $tabFolder, Control unitTab) {
        if (unitTab == null) {
            return null;
        }

        for (CTabItem item : $tabFolder.getItems()) {
            if (SwtUtils.isWidgetDisposedOrNull(item)) {
                continue;
            }
            if (item.getControl() == unitTab) {
                return item;
            }
        }
        return null;
    }

    /**
     * Task factory for the controller: it gives the job a new id first when asked, then wraps a
     * copy of the job under the given task name.
     */
    private DataMaskingTask newUnit(String fullTaskName, boolean regenerateUUID) {
        if (regenerateUUID) {
            job.regenerateId();
        }
        return new DataMaskingTask(fullTaskName, job.copy());
    }

    /**
     * Adds a closable item titled by the unit's 1-based position, with a MaskingTabPanel for the
     * unit as its control, and records it in unitTabs. Closing the item drops the panel from the
     * map and refreshes the marker, unless the app is not running.
     */
    private MaskingTabPanel createUnitTab(DataMaskingUnit unit) {
        CTabItem item1 = SwtUtils.createTabItem(tabFolder, SWT.NONE);
        item1.setShowClose(true);

        MaskingTabPanel panel = new MaskingTabPanel(tabFolder, unit, this);

        item1.setText("Data Masking Unit #" + (job.getUnits().indexOf(unit) + 1));
        item1.setControl(panel);
        item1.addDisposeListener(e -> {
            if (!AppWindow.getInstance().isRunning()) {
                return;
            }

            unitTabs.values().remove(panel);
            notifyStateChanged();
        });
        unitTabs.put(unit, panel);

        return panel;
    }

    /**
     * Casts every selected table element to DataMaskingUnit, in selection order; an empty
     * selection gives an empty list.
     */
    final List<DataMaskingUnit> getSelectedUnits() {
        return ((List<Object>) unitTable.getStructuredSelection()
                .toList())
                .stream()
                .map(DataMaskingUnit.class::cast)
                .collect(Collectors.toList());
    }

    private void refreshUnitTable() {
        // The refresh is queued only when the table is alive now, and it is checked again when it
        // runs.
        if (SwtUtils.isWidgetAlive(unitTable.getTable())) {
            SwtUtils.asyncExecIfAlive(unitTable.getTable(), unitTable::refresh);
        }
    }

    /**
     * Registers the listener and removes it again when this tab is disposed; a null connection is
     * ignored. Each call adds one more dispose listener.
     */
    private void addConnectionListener(Connection3 connection, ConnectionClosedListener listener) {
        if (connection != null) {
            connection.addClosedListener(listener);
            addDisposeListener(e -> connection.removeClosedListener(listener));
        }
    }

    /**
     * Runs when the target connection closes: stops listening, clears the target and its id in the
     * job, and resets the selector to its select action and default item.
     */
    private void detachTargetConnection() {
        Connection3 targetConnection = getTargetConnection();
        if (targetConnection != null) {
            targetConnection.removeClosedListener(targetListener);
        }

        setTarget(null);
        job.setTargetConnectionId(null);

        SwtUtils.asyncExecIfAlive(
                targetSelector,
                () -> targetSelector.setConnectionInfo(ChangeSourceAction.SELECT_TARGET)
        );
        SwtUtils.asyncExecIfAlive(
                targetSelector,
                () -> targetSelector.setContentPiece(targetDefault)
        );
    }

    /**
     * Does what detachTargetConnection does, but for the source, and also closes all unit tabs.
     */
    private void detachSourceConnection() {
        Connection3 sourceConnection = getSourceConnection();
        if (sourceConnection != null) {
            sourceConnection.removeClosedListener(sourceListener);
        }

        setSource(null);
        job.setSourceConnectionId(null);

        SwtUtils.asyncExecIfAlive(
                sourceSelector,
                () -> sourceSelector.setConnectionInfo(ChangeSourceAction.SELECT_SOURCE)
        );
        SwtUtils.asyncExecIfAlive(
                sourceSelector,
                () -> sourceSelector.setContentPiece(sourceDefault)
        );

        clearUnitTabs();
    }

    // ===================================== //
    //         History integration           //
    // ===================================== //
    @SuppressWarnings("unchecked")
    @Override
    public final AppState captureState() {
        // The keys written here are read back by the map-based constructor and restoreOpenUnits:
        // taskName, taskId, job, savedJob, openUnits and selectedTabIndex. The name, id and
        // baseline are written only when present.
        DataMaskingTabFeature feature = new DataMaskingTabFeature();

        // name and id
        String taskName = task.getTaskName();
        if (taskName != null) {
            feature.put2("taskName", taskName);
        }
        if (task.getTaskId() != null) {
            feature.put2("taskId", task.getTaskId());
        }

        // job
        feature.put2("job", job.toMap());
        if (savedJob != null) {
            feature.put2("savedJob", savedJob.toMap());
        }

        addConnectionInfo(feature);
        // units
        saveOpenUnits(feature);

        feature.put2("dataMaskingJobId", job.getId());
        feature.put2("selectedTabIndex", tabFolder.getSelectionIndex());

        return feature;
    }

    /**
     * Records, in folder order, the job index of the unit behind each tab item. Items whose
     * control fails the cast are logged and skipped, as are null controls and panels whose unit is
     * no longer in the job. A folder holding Overview, then the tab for unit index 2, then the tab
     * for unit index 0, gives [2, 0].
     */
    private void saveOpenUnits(DataMaskingTabFeature tabFeature) {
        ArrayList<Integer> indices = new ArrayList<>();
        Arrays.stream(tabFolder.getItems()).forEach(item -> {
            MaskingTabPanel panel = null;
            try {
                panel = (MaskingTabPanel) item.getControl();
            } catch (Exception e) {
                Logger.error("Error capturing open configuration", e);
            }
            if (panel == null) {
                return;
            }
            int idx = job.getUnits().indexOf(panel.getModel());
            if (idx >= 0) {
                indices.add(idx);
            }
        });
        tabFeature.put2("openUnits", indices);
    }

    /**
     * Recreates the unit tabs in the saved order, so the folder order at capture returns and the
     * saved selection index points at the same tab. [2, 0] with selectedTabIndex 2 rebuilds tabs
     * for units 2 and 0 and selects the one for unit 0. Every saved index must exist in the
     * restored job's unit list.
     */
    private void restoreOpenUnits(DataMaskingTabFeature tabFeature) {
        List<Integer> indices = (List<Integer>) tabFeature.get("openUnits");

        for (Integer index : indices) {
            createUnitTab(job.getUnits().get(index));
        }

        Object index = tabFeature.get("selectedTabIndex");
        // Without an Integer index, the first tab, which is the overview built in buildUi, is
        // selected.
        if (index instanceof Integer) {
            tabFolder.setSelection((Integer) index);
        } else {
            tabFolder.setSelection(0);
        }
    }
}
