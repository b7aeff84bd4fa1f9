/*
 * Provides the editor tab for a job that migrates source collections into SQL, either to files or
 * to a target SQL connection. Static factories or the state-restoring constructor build the tab.
 * initLayout wires a TaskEditorController, a toolbar and a tab folder whose first tab is always
 * the overview. Each ExportUnit gets a SqlSchemaMapping from a scan of the source collection, and
 * unit editor tabs are tracked in openMappings. The working job is compared with savedJob through
 * toMap to show the modified marker, which a 500 ms timer applies after scheduleRefresh sets a
 * pending flag. Runs validate and then call MigrationExporter, and jobs round-trip through zip
 * files or saved tab state.
 */
package t3.eldanex.gui.migration;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import t3.common.license2.DebugSettings;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.jdbc.VeltaVioEditor;
import app.task2.MigrationToSqlTask;
import app.task2.TaskManager;
import app.task2.Task;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskToolBar;
import app.task.ui.TaskType;
import app.task.ui.UnsavedChangesPrompt;
import app.task.ui.ToolbarAction;
import app.task.ui.TaskOptionsBuilder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TaskEditorHost;
import app.utils.DocLinks;
import app.utils.ExportPageSupport;
import app.utils.FileFilter;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.XStreamFactory;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionOpenSource;
import app.utils.connman.SqlConnectionManager;
import t3.utils.export.connection.ConnectionInfoPanel;
import app.utils.export.jsonimport.DropZone;
import app.utils.export.jsonimport.ConnectionMessages;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.pylo.PyloRegistry;
import t3.utils.sqlexport.RecordSessionContext;
import t3.utils.sqlexport.ExportResultListener;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.MigrationExporter;
import t3.utils.sqlexport.MigrationToSqlJob;
import t3.utils.sqlexport.ValidationIssue;
import t3.utils.sqlexport.mapping.TypeMappingBuilder;
import app.utils.sqlexport.mongomappings.SqlSchemaMapping;
import app.utils.sqlexport.mongomappings.TypeMapping;
import t3.utils.sqlexport.schema.IdentifiedObjectType;
import t3.utils.sqlexport.schema.FieldSpec;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.dbops.TutorialType;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabBase;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;

/**
 * Extends TabBase and implements the task-editor, validation, export-page and lifecycle hooks.
 * Most state lives in two job objects: job, which is edited, and savedJob, the baseline it is
 * compared against.
 */
public final class MigrationToSqlTab extends TabBase implements Refreshable, Validatable, TaskEditorHost, ExportPageSupport, Lifecycle
{

    /**
     * Wraps the TabItem2 passed in at construction; updateTitle writes the task name into its tab
     * item, and close disposes that item.
     */
    private TabHolder tabFrame;
    /**
     * Built in initLayout, which runs after the constructor registers its shell callback, so that
     * callback must not fire before initLayout finishes.
     */
    TaskEditorController taskRunner;
    Composite mappingPanel;
    /**
     * Shows either the target connection details or a connect view; attachConnection and
     * detachConnection switch it asynchronously.
     */
    ConnectionInfoPanel schemaView;
    /**
     * Its root is the source connection; every scan, problem check and export reads the source
     * from here rather than from the job.
     */
    DropZone connectionSelector;
    private TabFolder2 unitTabs;
    /**
     * Lists the job's export units; its selection drives the run-selected, clone, open and delete
     * actions.
     */
    CheckboxTableViewer unitTable;
    /**
     * Open target SQL editor, or null when no target is attached.
     */
    VeltaVioEditor sqlConnection;
    /**
     * Objects reported by the target connection when it was attached, offered as target database
     * choices; reset to an empty list on detach or file load.
     */
    private List dbNames;
    /**
     * Baseline for isModified; when it is null the tab never reports unsaved changes.
     */
    private MigrationToSqlJob savedJob;
    MigrationToSqlJob job;
    /**
     * Maps each ExportUnit to its open UnitEditorDialog; an entry is removed when the dialog's tab
     * item is disposed.
     */
    final Map openMappings;
    /**
     * Set by scheduleRefresh and cleared by runPendingUpdate, so a burst of changes causes one
     * title update per timer tick.
     */
    private final AtomicBoolean refreshPending;
    private ExportContext overviewTab;
    private static final String TAB_NAME = "MigrationToSqlTab";



    /**
     * Creates a tab for a new job that reads from the given connection, seeded with the given
     * (database, collection) pairs. savedJob is passed as null, so the tab shows no unsaved-change
     * marker until a task is loaded.
     */
    public static MigrationToSqlTab create(Composite parent, TabItem2 listener, Connection3 connection, List colls)
    {
        MigrationToSqlJob job = new MigrationToSqlJob();
        // Default target directory is the user's home plus Documents/migration, for example
        // /home/u/Documents/migration.
        job.setTargetDirectoryPath(System.getProperty("user.home") + File.separator + "Documents" + File.separator + "migration");
        List units = new ArrayList();
        if (connection != null)
        {
            job.setSourceConnectionId(connection.getId());

            // Pairs are read only when a connection is given; otherwise the job starts with no
            // source and no units.
            for (Pair col : (List<Pair>) colls)
            {
                String db = (String) col.getFirst();
                String name = (String) col.getSecond();

                // The database must be non-blank, but the collection only non-empty: ("", "users")
                // is skipped, while ("shop", " ") is kept.
                if (StringUtils.isNotBlank(db) && !Strings.isNullOrEmpty(name))
                {
                    units.add(
                            ExportUnit.create(job, db, name));
                }
            }
        }
        // added as "Add export units" adds them, so that each is scanned for its mapping
        MigrationToSqlTab tab = openWithSavedJob(parent, listener, job, null, null);
        // Index 0 puts the seeded units at the front of the job's unit list.
        tab.applyUnits(units, 0);
        return tab;
    }

    /**
     * Edits a copy of the caller's job so that the caller's object is untouched. The baseline is a
     * second copy, so the tab opens unmodified.
     */
    public static MigrationToSqlTab open(Composite parent, TabItem2 listener, MigrationToSqlJob job, MigrationToSqlTask f)
    {
        MigrationToSqlJob job2 = job.copy();
        return openWithSavedJob(parent, listener, job2, job2.copy(), f);
    }

    /**
     * Constructs the tab with connectOnOpen true, so the source and target connections are
     * resolved straight away, then activates it and starts the migration in-app tutorial.
     */
    public static MigrationToSqlTab openWithSavedJob(Composite parent, TabItem2 listener, MigrationToSqlJob job, MigrationToSqlJob savedJob, MigrationToSqlTask f)
    {
        MigrationToSqlTab tab = new MigrationToSqlTab(parent, listener, job, savedJob, f, true);
        tab.activate();
        TutorialType.MIGRATION_TO_SQL.getInAppTutorial(listener.getFolder());
        return tab;

    }

    /**
     * Field initialisation order matters: openMappings, dbNames and the pending flag must exist
     * before initLayout builds the widgets and the timer starts firing.
     */
    private MigrationToSqlTab(Composite parent, TabItem2 listener, MigrationToSqlJob job, MigrationToSqlJob savedJob, MigrationToSqlTask f, boolean connectOnOpen)
    {
        super(parent, 0, null);
        this.tabFrame = new TabHolder(listener);
        // When the tab item's callback fires, the controller's dialogs are re-parented to the
        // shell now holding the tab content.
        listener.addCallback((source, tab) ->
        {
            taskRunner.setShell(tab.getContent().getShell());
        });
        this.job = job;
        this.savedJob = savedJob;

        // Passes the job's source connection id to TabBase before any connection is resolved.
        setConnectionId(job.getSourceConnectionId());

        this.openMappings = new HashMap<>();
        this.dbNames = Collections.emptyList();

        this.refreshPending = new AtomicBoolean(false);

        startPeriodicUpdate();
        initLayout(f);

        // The restoring constructor passes false and connects both sides itself after its tabs are
        // rebuilt.
        if (connectOnOpen)
        {
            UUID id = job.getSourceConnectionId();
            if (id != null)
            {
                resolveAsync(id, (conn) -> connectionSelector.setRoot((Connection3) conn), "source");
            }
            // The target is connected only when the job exports to a server and has a target id;
            // passing false means a target unknown to the manager produces an error dialog.
            if (job.isExportToServer() && job.getTargetConnectionId() != null)
            {
                connectTarget(false);
            }
        }
    }

    /**
     * Rescans every unit of the current job against the source connection and then persists the
     * tab state.
     */
    public void reloadJob()
    {
        openUnitTabs(this.job);
        this.saveOwnState();
    }

    /**
     * Restores a tab from persisted state: the parent and tab item come from the KeyValues, the
     * job and optional baseline come from the feature's maps, and the task is looked up by id and
     * name.
     */
    MigrationToSqlTab(SqlMigrationFeature f, KeyValues state)
    {
        this((Composite) state.get("parent"),
             (TabItem2) state.get("tabItem"),
             MigrationToSqlJob.fromMap((Map) f.get("job")),
             f.get("savedJob") != null
             ? MigrationToSqlJob.fromMap((Map) f.get("savedJob"))
             : null,
             (MigrationToSqlTask) TaskManager.getInstance().getOrFindTask((UUID) f.get("taskId"), (String) f.get("taskName")), false);

        // A tab is registered with OpenTabManager only if its task still exists, so restored tabs
        // for deleted tasks stay unregistered.
        Task task = TaskManager.getInstance().getOrFindTask((UUID) f.get("taskId"), (String) f.get("taskName"));
        if (task != null)
        {
            OpenTabManager.getInstance().registerTab(this, task.getId());
        }

        updateTitle();
        // Units are reopened before the saved selection index is applied, because that index
        // counts the reopened unit tabs after the overview.
        restoreOpenUnits(f);
        // Unboxes directly, so a state without "selectedTabIndex" throws here; saveState always
        // writes it.
        int selectedTabIdx = (Integer) f.get("selectedTabIndex");
        this.unitTabs.setSelection(selectedTabIdx);
        // Once the source connection resolves, every reopened unit editor is refreshed against it.
        withConnectionNamed(f, (conn) ->
        {
            connectionSelector.setRoot((Connection3) conn);
            for (UnitEditorDialog h : (Collection<UnitEditorDialog>) openMappings.values())
            {
                h.refreshAll(true);
            }
        }, "source");
        // Deferred so the tab finishes building first; connectTarget(true) skips the error shown
        // when the saved target is no longer known.
        deferRunnable(() ->
        {
            if (job.isExportToServer())
            {
                connectTarget(true);
            }
        });

    }

    /**
     * Runs on the display thread. If the connection manager knows the target id, the editor opens
     * asynchronously: success attaches it and updates the overview if it still exists, failure
     * detaches it and reports that the target is unreachable. An unknown id reports a missing
     * connection only when runActivationTask is false.
     */
    private void connectTarget(boolean runActivationTask)
    {
        AppWindow window = AppWindow.getInstance();
        UUID id = job.getTargetConnectionId();

        SwtUtils.asyncExecOnDisplay(() ->
        {
            // Checked inside the runnable; the id was captured before scheduling, so later changes
            // to the job do not affect this attempt.
            if (id == null)
            {
                return;
            }

            if (SqlConnectionManager.getInstance().hasConnection(id))
            {
                window.openConnectionAsync(
                        id,
                        (conn) -> SwtUtils.asyncExecOnDisplay(() ->
                        {
                            attachConnection((VeltaVioEditor) conn);
                            if (!SwtUtils.isWidgetDisposedOrNull(overviewTab))
                            {
                                overviewTab.updateTargetEditing();
                            }
                        }),
                        (th) -> SwtUtils.asyncExecOnDisplay(() ->
                        {
                            detachConnection();
                            MessageDialogs.showError(AppWindow.getShell(), ConnectionMessages.openFailedMessage("target SQL"), ConnectionMessages.unreachableConnectionMessage("target SQL"));
                        }));
            }
            else if (!runActivationTask)
            {
                MessageDialogs.showError(AppWindow.getShell(), ConnectionMessages.notFoundMessage("target SQL"), ConnectionMessages.unsavedConnectionMessage("target SQL"));
            }
        });
    }

    public Connection3 getSourceConnection()
    {
        return this.connectionSelector.getRoot();
    }

    public VeltaVioEditor getSqlConnection()
    {
        return sqlConnection;
    }

    /**
     * Replaces the baseline with a fresh, empty job, so from now on isModified compares the
     * working job against that empty job.
     */
    @Override
    public void execute()
    {
        this.savedJob = new MigrationToSqlJob();
        scheduleRefresh();
    }

    @Override
    public boolean canClose()
    {
        return false;
    }

    /**
     * Saves the tab state right away; the title update waits for the next periodic tick.
     */
    final void scheduleRefresh()
    {
        // pending flag is required for periodic refresh to work
        this.refreshPending.set(true);
        saveOwnState();
    }

    /**
     * Appends "*" when modified, for example "Orders*". Nothing changes while the task has no name
     * or the tab is disposed.
     */
    public void updateTitle()
    {
        if (taskRunner.getTaskName() != null && !isDisposed())
        {
            if (isModified())
            {
                this.tabFrame.getTabItem().setText(taskRunner.getTaskName() + "*");
            }
            else
            {
                this.tabFrame.getTabItem().setText(taskRunner.getTaskName());
            }
        }
    }

    /**
     * Unsaved means the toMap of the working job differs from the baseline's. A tab without a
     * baseline or a task name is never modified.
     */
    private boolean isModified()
    {
        if (savedJob != null && taskRunner.getTaskName() != null)
        {
            Map saved = savedJob.toMap();
            Map current = job.toMap();

            return !saved.equals(current);
        }

        return false;
    }

    /**
     * Daemon timer with a first delay and period of 500 ms; the dispose listener cancels it so the
     * timer thread stops with the tab.
     */
    private void startPeriodicUpdate()
    {
        Timer posixPeriodicUpdate = new Timer("Migration To SQL Tab - Periodic Update", true);
        posixPeriodicUpdate.schedule(new PeriodicRefreshTask(this, posixPeriodicUpdate), 500, 500);
        this.addDisposeListener((e) -> posixPeriodicUpdate.cancel());
    }

    final void runPendingUpdate()
    {
        // getAndSet consumes the flag atomically, so three scheduleRefresh calls within one tick
        // cause a single updateTitle.
        if (this.refreshPending.getAndSet(false))
        {
            SwtUtils.runIfNotPending(refreshPending, this::updateTitle);
        }
    }

    /**
     * Builds the task controller from the task's id, name and parent (all null for a new job),
     * then the toolbar, then the tab folder with the overview as its first tab.
     */
    private void initLayout(@Nullable MigrationToSqlTask f)
    {
        setLayout(GridLayoutBuilder.withoutSpacing().build());

        UUID id = f != null ? f.getId() : null;
        String name = f != null ? f.getName() : null;
        UUID folder = f != null ? f.getParentId() : null;

        // The controller delegates validation, problem lists, naming and cloning, run
        // confirmation, run, file open/save, the dirty check and closing back to this tab's
        // methods.
        taskRunner = new TaskOptionsBuilder()
                .setTaskId(id).setTaskName(name).setParentId(folder)
                .setTaskType(TaskType.MIGRATION_TO_SQL)
                .setValidationEnabled(this::validateJob)
                .setProblemsSupplier(this::getAllDescriptions)
                .setSelectedProblemsSupplier(this::getSelectedDescriptions)
                .setShell(getShell())
                .setTaskFactory(this::loadNamedTask)
                .setMapper(this::cloneTask)
                .setResultHandler((MigrationToSqlTask loadedTask) ->
                {
                    // After a task is loaded or saved, its job becomes the new baseline, so the
                    // title drops the modified marker.
                    this.savedJob = loadedTask.getMigrationJob().copy();
                    TabItem2 tabItem = this.tabFrame.getTabItem();
                    if (!tabItem.isDisposed())
                    {
                        tabItem.setText(taskRunner.getTaskName());
                    }
                    OpenTabManager.getInstance().registerTab(this, loadedTask.getId());
                    saveOwnState();
                })
                .setRunAllConfirmation(this::checkExportLimit)
                .setRunSelectedConfirmation(this::checkSelectedLimit)
                .setRunHandler(this::computeAllResults)
                .setRunSelectedHandler(this::computeSelectedResults)
                .setOpenFileHandler(this::openMigrationFile)
                .setSaveFileHandler(this::saveMigrationFile)
                .setConfirmSupplier(this::isModified)
                .setTabHolder(tabFrame)
                .setCloseHandler(this::close)
                .build();

        Composite toolbarComposite = new Composite(this, 0);
        toolbarComposite.setLayoutData(LayoutDataBuilder.create().fill(true, false).build());
        toolbarComposite.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(8, 5).columns(2).build());

        List rightItems = new ArrayList();
        // The settings dialog starts from the job's current flag and from whether any unit already
        // has incremental execution enabled.
        rightItems.add(new ToolbarAction("General export settings", IconRegistry2.getIcon(GuiIcon.CogWheel), (ev) ->
        {
            ExportSettingsDialog dialog = new ExportSettingsDialog(getShell(), job.isShowIncrementalExecutionOptions(), job.getExportUnits().stream().anyMatch(ExportUnit::isIncrementalExecutionEnabled));
            // JFace returns 0 for OK; on OK the new flag goes to the job and to every open unit
            // editor's preview.
            if (dialog.open() == 0)
            {
                boolean showIncrement = dialog.isShowIncremental();
                job.setShowIncrementalExecutionOptions(showIncrement);
                for (UnitEditorDialog h : (Collection<UnitEditorDialog>) this.openMappings.values())
                {
                    h.setPreviewVisible(showIncrement);
                }
                this.scheduleRefresh();
            }

        }));

        TaskToolBar toolBar = new TaskPanelBuilder().hideCancel().setRunLabel("Run migration")
                .setRunSelectedLabel("Run selected units")
                .setRightItems(rightItems)
                .enableExtraButton()
                .build(toolbarComposite, 0, taskRunner);
        toolBar.setLayoutData(LayoutDataBuilder.create().fill(true, false).alignment(4, 4).build());
        toolBar.addListener(() ->
        {
            if (!isDisposed())
            {
                layout(true, true);
            }
        });

        // TOOL BAR ENDS

        ToolBar dropdownMenuToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(toolbarComposite);
        dropdownMenuToolbar.setLayoutData(LayoutDataBuilder.create().alignment(16777224, 4).build());
        dropdownMenuToolbar.setLayout(GridLayoutBuilder.create().build());

        Composite tables = new Composite(this, 0);
        tables.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        tables.setLayout(GridLayoutBuilder.withoutSpacing().margins(8, 8, 5, 8).build());
        this.unitTabs = SwtUtils.createTabFolder(tables);
        this.unitTabs.setLayoutData(LayoutDataBuilder.create().fill(true, true).build());
        // The overview is created and added before any unit tab, so it is always index 0;
        // saveOpenUnits depends on this when it skips the first item.
        this.overviewTab = createOverviewTab(this.unitTabs);

        CTabItem ovTab = this.unitTabs.addTab("Overview", this.overviewTab);
        this.unitTabs.addSelectionListener(new ExportRefreshListener(this));
        this.unitTabs.setSelection(ovTab);

        this.unitTable.refresh();

        // Attaches a target editor set before layout was built, so the job and schema view reflect
        // it.
        if (this.sqlConnection != null)
        {
            attachConnection(this.sqlConnection);
        }
    }

    private ExportContext createOverviewTab(Composite parent)
    {
        return new ExportContext(this, parent, 0);
    }

    /**
     * Asks the connection manager for a target SQL editor; if none comes back, the job and view
     * are left unchanged.
     */
    final void loadSqlConnection()
    {
        AppWindow window = AppWindow.getInstance();
        VeltaVioEditor editor = window.getConnectionManager().openSqlConnection(ConnectionOpenSource.MIGRATION_TO_SQL);
        if (editor != null)
        {
            attachConnection(editor);
            overviewTab.updateTargetEditing();
            this.scheduleRefresh();
        }
    }

    /**
     * Always releases the editor and logs close failures. Only with closeConnection true does it
     * also clear the job's target id, reset the view and schedule a refresh; with false the job
     * keeps its target id.
     */
    final void disconnect(boolean closeConnection)
    {
        if (this.sqlConnection != null)
        {
            try
            {
                this.sqlConnection.close();
            }
            catch (Exception ex)
            {
                Logger.warn(ex);
            }
            this.sqlConnection = null;
        }
        if (closeConnection)
        {
            this.scheduleRefresh();
            detachConnection();
        }
    }

    /**
     * Requires the SQL migration feature and a source connection. Chosen items become units, with
     * the item name as database and the item value as collection.
     */
    final void addUnitsFromSource()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.SQL_MIGRATION))
        {
            return;
        }
        Connection3 connection = connectionSelector.getRoot();
        if (connection == null)
        {
            return;
        }
        Shell shell = getShell();
        CollectionSelectDialog dialog = new CollectionSelectDialog(shell, connection);
        dialog.setEditable(false);
        if (dialog.open() != 0)
        {
            return;
        }
        // Appended at index size(), so new units follow the existing ones in order.
        applyUnits((List) (dialog.getSelectedItems().stream().map((item) -> ExportUnit.create(job, item.getName(), item.getValue())).collect(Collectors.toList())), job.getExportUnits().size());
        this.scheduleRefresh();
    }

    /**
     * Lets the user point an existing unit at another collection; the dialog is preselected with
     * the unit's current database and collection.
     */
    private void openSelectedUnitTabs(ExportUnit f)
    {
        Connection3 connection = connectionSelector.getRoot();
        if (connection == null)
        {
            return;
        }
        Shell shell = getShell();
        CollectionSelectDialog dialog = new CollectionSelectDialog(shell, connection, new NameValuePair(f.getSourceDatabase(), f.getSourceCollection()));
        if (dialog.open() != 0)
        {
            return;
        }

        // Every selected item remaps the same unit, so when several are confirmed, the last one
        // decides the unit's source.
        dialog.getSelectedItems().stream().forEach(el ->
        {
            // Asks user confirmation if they want to replace the current mapping for a new mapping for the source collection specified.
            int result = MessageDialogs.showMessage(getShell(), "Would you like to replace the current mapping configuration?",
                                                       "You're about to replace the mapping with a new default mapping based on the new source collection's data",
                                                       5,
                                                       new String[]{
                                                               "Cancel", "Keep current mapping configuration", "Replace mapping configuration"
                                                       },
                                                       0);
            // Keep current mapping configuration
            boolean keepCurrentMapping = result == 1;
            // Proceed unless cancelled or dismissed
            boolean confirmed = result != 0 && result != -1;

            if (confirmed)
            {
                // Result 1 keeps the mapping; result 2 replaces it.
                mapUnit(f, el.getName(), el.getValue(), keepCurrentMapping);
                this.unitTable.refresh();
            }

        });

        this.scheduleRefresh();
    }

    /**
     * Updates the unit's source. Keeping the mapping only reloads an open editor. Replacing it
     * resets the target file name from the database and collection and rescans the source to
     * rebuild the mapping, keeping the old default primary key value.
     */
    public ExportUnit mapUnit(ExportUnit f, String db, String coll, boolean keepCurrentMapping)
    {
        f.setSourceDatabase(db);
        f.setSourceCollection(coll);
        UnitEditorDialog dialog = (UnitEditorDialog) openMappings.get(f);
        if (keepCurrentMapping)
        {
            // Just reset dialog
            if (null != dialog)
            {
                dialog.reloadMappings();
            }
        }
        else
        {
            f.setTargetFilePath(MigrationToSqlJob.buildFileName(db, coll));
            new UnitLoader(this).scanCollection(getSourceConnection(), f.getSourceDatabase(), f.getSourceCollection(), 50,
                                            (descriptor, fields) -> f.setMongoSchemaMapping(buildSchemaMapping(descriptor, f.getMongoSchemaMapping().getDefaultPrimaryKeyValue())));
        }
        return f;
    }

    /**
     * Inserts at index i, refreshes the table, and then rescans each new unit on the UI thread
     * only while the table control is alive, saving state afterwards.
     */
    private void applyUnits(List<ExportUnit> l, int i)
    {
        this.job.addExportUnits(l, i);
        this.unitTable.refresh();
        SwtUtils.asyncExecIfAlive(unitTable.getControl(), () ->
        {
            l.forEach(this::refreshUnit);
            saveOwnState();
        });
    }

    private void openUnitTabs(MigrationToSqlJob f)
    {
        for (ExportUnit unit : f.getExportUnits())
        {
            refreshUnit(unit);
        }
    }

    /**
     * Blocks the calling thread until the scan callback has stored the unit's new mapping. It
     * returns immediately if the source is missing or disconnected.
     */
    private void refreshUnit(final ExportUnit unit)
    {
        Connection3 connection = getSourceConnection();
        if (connection == null || !connection.isConnected())
        {
            return;
        }
        UnitLoader table = new UnitLoader(this);
        Object obj = new Object();
        try
        {
            // The lock is held from before the scan starts until wait releases it, so a callback
            // on another thread cannot notify before this thread is waiting.
            synchronized (obj)
            {
                table.scanCollection(connection, unit.getSourceDatabase(), unit.getSourceCollection(), 50, (desc, fields) ->
                {
                    // Builds the mapping with 0 as the default primary key value; the table row is
                    // updated later on the UI thread.
                    unit.setMongoSchemaMapping(buildSchemaMapping(desc, 0));
                    SwtUtils.asyncExecIfAlive(this, () ->
                    {
                        unitTable.update(unit, null);
                    });
                    synchronized (obj)
                    {
                        obj.notifyAll();
                    }
                }, unit.getPyloFieldName(), PyloRegistry.getInstance().getField(unit.getId()));

                obj.wait();
            }
        }
        catch (InterruptedException ignored)
        {
            // Re-sets the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The root mapping takes the field spec's name and type and the job's type registries. It gets
     * a database node named "DB" in the job's target SQL format, then builds child mappings linked
     * on the parent.
     */
    private SqlSchemaMapping buildSchemaMapping(FieldSpec s, int objects)
    {
        SqlSchemaMapping mapping = new SqlSchemaMapping(s.getName(), (IdentifiedObjectType) s.getType(), this.job.getSqlTypeRegistries(), objects);
        SqlFormat format = job.getTargetSqlFormat();
        mapping.setSqlDatabase((new TypeMappingBuilder(format)).withName("DB"));
        mapping.buildChildren(TypeMapping.LINK_OBJECTS_ON_PARENT);
        return mapping;
    }

    /**
     * A selected unit without an editor gets a new tab, while one already open has its tab
     * selected. When several are chosen, the last one processed ends up selected.
     */
    final void openSelectedMappings()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.SQL_MIGRATION))
        {
            return;
        }
        List selection = getSelectedUnits();
        if (selection.isEmpty())
        {
            return;
        }
        for (ExportUnit unit : (List<ExportUnit>) selection)
        {
            UnitEditorDialog dialog = (UnitEditorDialog) this.openMappings.get(unit);
            if (dialog == null)
            {
                openUnitTab(unit, true);
                continue;
            }
            CTabItem item = findTabItem(this.unitTabs, dialog);
            if (item != null)
            {
                this.unitTabs.setSelection(item);
            }
        }
        this.scheduleRefresh();
    }

    /**
     * Registers the unit listener and the openMappings entry before the editor is shown. The
     * dispose listener undoes the map entry, and it saves state only while the application window
     * is still running.
     */
    private void openUnitTab(ExportUnit f, boolean keepCurrentMapping)
    {
        CTabItem item = SwtUtils.createTabItem(this.unitTabs, 0);
        item.setShowClose(true);
        UnitEditorDialog dialog = new UnitEditorDialog(this.unitTabs, f, this);
        f.addListener(new UnitChangeListener(this, f, dialog));
        item.setControl(dialog);
        openMappings.put(f, dialog);
        item.addDisposeListener((e) ->
        {
            this.openMappings.values().remove(dialog);
            if (AppWindow.getInstance().isRunning())
            {
                saveOwnState();
            }
        });

        updateTabTitle(dialog);
        this.unitTabs.setSelection(item);
        // A restored or newly opened tab (keepCurrentMapping false) refreshes with true.
        dialog.refreshAll(!keepCurrentMapping);
    }

    /**
     * Units are removed from the job first. Disposing their tabs then fires the dispose listeners,
     * which drop the openMappings entries.
     */
    final void deleteSelectedUnits()
    {
        if (MessageDialogs.confirmOkCancel(getShell(), "Delete export units",
                                   "This action will permanently delete the selected export units.\n\nAre you sure you want to proceed?"))
        {

            List selection = getSelectedUnits();

            for (ExportUnit unit : (List<ExportUnit>) selection)
            {
                this.job.removeExportUnit(unit);
            }

            for (ExportUnit unit : (List<ExportUnit>) selection)
            {
                UnitEditorDialog dialog = (UnitEditorDialog) this.openMappings.get(unit);
                if (dialog != null)
                {
                    CTabItem item = findTabItem(this.unitTabs, dialog);
                    if (item != null)
                    {
                        item.dispose();
                    }
                }
            }

            this.unitTable.refresh();
            this.scheduleRefresh();
        }
    }

    final List getSelectedUnits()
    {
        // Casts every selected table element to ExportUnit; the result is empty when nothing is
        // selected.
        return (List) this.unitTable.getStructuredSelection().toList().stream().map(ExportUnit.class::cast).collect(Collectors.toList());
    }

    /**
     * Titles the unit's tab with its source namespace; a null dialog or a missing or disposed tab
     * is ignored.
     */
    final void updateTabTitle(UnitEditorDialog dialog)
    {
        if (dialog == null)
        {
            return;
        }

        CTabItem item = findTabItem(this.unitTabs, dialog);
        if (!SwtUtils.isWidgetDisposedOrNull(item))
        {
            item.setText(dialog.getExportModel().getSourceNamespace());
        }
    }

    /**
     * Records the target connection's id and SQL format in the job, and caches its object list for
     * database selection. The schema view is updated asynchronously only while it is alive. A
     * disposed tab ignores the call.
     */
    private void attachConnection(VeltaVioEditor sql)
    {
        if (isDisposed())
        {
            return;
        }

        this.sqlConnection = sql;
        SqlConnection conn = sql.getConnectionInfo();
        this.job.setTargetConnectionId(conn.getId());
        this.job.setTargetSqlFormat(conn.getSqlFormat());
        this.dbNames = this.sqlConnection.getObjects();
        SwtUtils.asyncExecIfAlive(schemaView, () ->
        {
            schemaView.showConnection(conn);
            mappingPanel.layout(true, true);
        });
    }

    /**
     * Clears the target id and cached names but leaves the job's target SQL format as it was.
     */
    private void detachConnection()
    {
        if (isDisposed())
        {
            return;
        }

        this.sqlConnection = null;
        this.job.setTargetConnectionId(null);
        this.dbNames = Collections.emptyList();
        SwtUtils.asyncExecIfAlive(this.schemaView, () ->
        {
            schemaView.showConnectView();
            mappingPanel.layout(true, true);
        });
    }

    private List getDbNames()
    {
        return this.dbNames;
    }

    /**
     * Asks for confirmation using the number of units enabled in the job.
     */
    private boolean checkExportLimit()
    {
        int count = this.job.getEnabledExportUnits().size();
        return ConfirmDialogs.confirmMigrationTo(getShell(), count, JobMode.JOB_EXECUTION);
    }

    private boolean checkSelectedLimit()
    {
        int count = this.getSelectedUnits().size();
        return ConfirmDialogs.confirmMigrationTo(getShell(), count, JobMode.JOB_EXECUTION);
    }

    /**
     * Exports one unit and returns its session context. The result is null when validation or a
     * check stopped the export, because runExport then returns an empty map.
     */
    public RecordSessionContext getUnitResult(ExportUnit exportUnit, ExportResultListener listener)
    {
        Map result = runExport(Collections.singletonList(exportUnit), listener);
        return (RecordSessionContext) result.get(exportUnit);
    }

    private Map computeAllResults()
    {
        return runExport(
                this.job.getEnabledExportUnits(),
                new ExportStatusListener(this)
        );
    }

    private Map computeSelectedResults()
    {
        return runExport(
                getSelectedUnits(),
                new ExportStatusListener(this)
        );
    }

    /**
     * Checks run in order: validation problems, where only the first is shown; the feature;
     * whether the target format is licensed; then an optional trial notice. Every stop returns an
     * empty map, and a failed export logs, shows the error and also returns an empty map.
     */
    private Map runExport(List list, ExportResultListener listener)
    {
        Connection3 connection = this.connectionSelector.getRoot();
        List conflicts = this.job.collectProblems(connection, list);

        if (!conflicts.isEmpty())
        {
            ValidationIssue validationIssue = (ValidationIssue) conflicts.get(0);
            MessageDialogs.showWarning(getShell(), validationIssue.title, validationIssue.description);
            return Collections.emptyMap();
        }
        if (!AppInfo.checkFeature(getShell(), AppFeature.SQL_MIGRATION))
        {
            return Collections.emptyMap();
        }
        // Check if we can export to the preset format
        SqlFormat targetSqlFormat = this.job.getTargetSqlFormat();
        if (!MigrationToSqlJob.isFormatAvailable(targetSqlFormat))
        {
            MessageDialogs.showWarning(getShell(), "Export Target Unavailable", "The export target '" + targetSqlFormat.getDisplayName() + "' is not available with the current license.");
            return Collections.emptyMap();
        }

        if (DebugSettings.shouldShowTrialDialog())
        {
            showDocumentLimitNotice(getShell());
        }

        try
        {
            AppWindow window = AppWindow.getInstance();
            // The exporter gets the shell lazily from the unit tab folder, so dialogs attach to
            // the window that holds the tab when they open.
            MigrationExporter service = new MigrationExporter(window.getOperationController(), window.getConnectionManager().getImportExportService(), () -> this.unitTabs.getShell());
            Map exp = service.exportAll(list, this.job, listener, false);
            // The tree is refreshed only after a successful export.
            window.refreshTree();
            return exp;
        }
        catch (Exception ex)
        {
            Logger.warn(ex);
            MessageDialogs.showError(getShell(), "Error during export", ex.getMessage(), ex);
            return Collections.emptyMap();
        }
    }

    /**
     * Offers the cached target names; a cancelled dialog or no selection leaves the unit's target
     * database unchanged.
     */
    public void editDescription(ExportUnit exportUnit)
    {
        List dbs = getDbNames();
        DatabaseSelectionDialog dialog = new DatabaseSelectionDialog(getShell(), dbs);
        int result = dialog.open();
        String dbName = dialog.getSelectedName();
        if (result != 0 || dbName == null)
        {
            return;
        }
        exportUnit.setTargetDatabase(dbName);
    }

    /**
     * Suggests the unit's current target path, or "<collection>_export.sql" when it is blank, for
     * example "orders_export.sql". The dialog starts in the job's target directory only if that
     * directory exists.
     */
    public void chooseTargetFile(ExportUnit unit)
    {

        String fileName;
        if (StringUtils.isNotBlank(unit.getTargetFilePath()))
        {
            fileName = unit.getTargetFilePath();
        }
        else
        {
            fileName = unit.getSourceCollection() + "_export.sql";
        }

        String targetDirectoryPath = unit.getContext().getTargetDirectoryPath();
        File targetDirectoryFile = new File(targetDirectoryPath);
        String targetDirPath = null;
        if (targetDirectoryFile.isDirectory())
        {
            targetDirPath = targetDirectoryFile.getAbsolutePath() + File.separator + fileName;
        }

        FileSaveDialog dialog = (new FileSaveDialog(getShell(), "Select Target File Path")).setOverwrite(false).setFilters(FileFilter.SQL_FILES, FileFilter.ALL_FILES);
        String filePath = dialog.setFileName(fileName).setFilterPath(targetDirPath).saveFile();

        if (filePath == null)
        {
            return;
        }

        try
        {
            // Stored relative to the target directory: with /home/u/migration, choosing
            // /home/u/migration/out/a.sql gives "out/a.sql", and /home/u/b.sql gives "../b.sql".
            Path path = targetDirectoryFile.toPath().relativize(new File(filePath).toPath());

            if (path != null)
            {
                unit.setTargetFilePath(path.toString());
            }
        }
        catch (IllegalArgumentException iae)
        {
            // Swallow
        }
    }

    /**
     * Returns the problem descriptions for all enabled units against the current source, for the
     * controller's problem list.
     */
    private List getAllDescriptions()
    {
        Connection3 connection = this.connectionSelector.getRoot();
        return (List) this.job.collectProblems(connection, this.job.getEnabledExportUnits()).stream().map((issue) -> issue.description).collect(Collectors.toList());
    }

    /**
     * Does the same for the selected units only.
     */
    private List getSelectedDescriptions()
    {
        Connection3 connection = this.connectionSelector.getRoot();
        return (List) this.job.collectProblems(connection, getSelectedUnits()).stream().map((issue) -> ((ValidationIssue) issue).description).collect(Collectors.toList());
    }

    /**
     * Validation passes or fails on the job's drop-table confirmation with the user.
     */
    private boolean validateJob()
    {
        return this.job.confirmDropTables(getShell());
    }

    /**
     * In clone mode the job gets a new id and the table is reset to its units before the task is
     * built. The task always gets a copy, so later edits don't alter it.
     */
    private MigrationToSqlTask loadNamedTask(String name, boolean cloneMode)
    {
        if (cloneMode)
        {
            this.job.regenerateId();
            this.unitTable.setInput((List) this.job.getExportUnits());
        }
        return MigrationToSqlTask.create(name, this.job.copy());
    }

    /**
     * Builds a task from a copy holding only the selected units. The copy's units are removed
     * through a snapshot list, so the loop does not modify the list it reads. Each selected unit
     * is rebuilt from its map under the cloned job and marked as included.
     */
    private MigrationToSqlTask cloneTask(String name)
    {
        MigrationToSqlJob clonedJob = this.job.copy();
        (new ArrayList<ExportUnit>(clonedJob.getExportUnits())).forEach(clonedJob::removeExportUnit);

        ((List<ExportUnit>) this.getSelectedUnits()).stream().map((selected) -> ExportUnit.fromMap(clonedJob, selected.toMap()))
                .peek((unit) -> unit.setIncludedInJob(true))
                .forEach(clonedJob::addExportUnit);
        return MigrationToSqlTask.create(name, clonedJob);
    }

    /**
     * Matches by identity on the tab's control, skips disposed items, and returns null for a null
     * control or no match.
     */
    private static CTabItem findTabItem(CTabFolder folder, Control control)
    {
        if (control == null)
        {
            return null;
        }
        else
        {
            for (CTabItem item : folder.getItems())
            {
                if (!SwtUtils.isWidgetDisposedOrNull(item) && item.getControl() == control)
                {
                    return item;
                }
            }

            return null;
        }
    }

    public void refreshAllTabs()
    {
        for (UnitEditorDialog dialog : (Collection<UnitEditorDialog>) this.openMappings.values())
        {
            dialog.refreshTree();
        }
    }

    /**
     * Shows the unsaved-changes prompt for this tab only when the job differs from its baseline.
     */
    @Override
    public void validate(StartupSettings task)
    {
        if (this.isModified())
        {
            UnsavedChangesPrompt.promptUnsaved(this, task, this.taskRunner);
        }
    }

    /**
     * An unforced close is refused when isValid2 fails. Otherwise disposing the tab item closes
     * the tab and true is returned.
     */
    @Override
    public boolean close(boolean force)
    {
        if (!force && !isValid2())
        {
            return false;
        }

        tabFrame.getTabItem().dispose();
        return true;
    }

    /**
     * The notice is built from the product name supplied by DebugSettings and carries the
     * identifier "migration_to_sql_1000_documents_limit".
     */
    public static void showDocumentLimitNotice(Shell parent)
    {
        DebugSettings.showTrialMessage(parent,
                                      "This migration is limited to 1,000 documents per collection/view",
                                      (product) -> "Your " + product +
                                              " grants you access to all Ultimate features, including SQL Migration with a limit of 1,000 documents per collection/view.\n\n" +
                                              "To export tables of unlimited size or to learn more about our Ultimate license, get in touch with our Sales team at " +
                                              DocLinks.salesEmail.getAddress() + ".",
                                      "migration_to_sql_1000_documents_limit");
    }

    /**
     * Loads a job from a mappings file and replaces the tab's job, baseline, unit tabs and
     * connections with it. It returns false when the feature is missing, the user backs out, or
     * the file can't be read.
     */
    private boolean openMigrationFile()
    {
        if (!AppInfo.checkFeature(getShell(), AppFeature.SQL_MIGRATION))
        {
            return false;
        }

        if (this.isModified())
        {
            StartupSettings settings = new StartupSettings();
            UnsavedChangesPrompt.promptUnsaved(this, settings, this.taskRunner);

            // Opening stops when the prompt leaves settings.useSsl set and the job still differs
            // from its baseline.
            if (settings.useSsl && this.isModified())
            {
                return false;
            }
        }

        FileOpenDialog dialog = (new FileOpenDialog(getShell(), "Open Migration Mappings"))
                .setFilters(
                        FileFilter.MIGRATION_MAPPINGS_FILE_3TMSM, FileFilter.ALL_FILES
                );
        File output = dialog.openFile();
        if (output == null)
        {
            return false;
        }

        XStream xstream = XStreamFactory.createXStream();
        MigrationToSqlJob migrationJob = null;
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(output))))
        {
            ZipEntry ze;
            // The first zip entry must exist and have the same name saveMigrationFile writes; its
            // content is XStream XML of the job's map.
            if ((ze = zis.getNextEntry()) == null)
            {
                throw new IllegalStateException("No migration configuration found!");
            }
            if (!ze.getName().equals("3t.tosqljob"))
            {
                throw new IllegalStateException("No migration job found!");
            }
            migrationJob = MigrationToSqlJob.fromMap((Map) xstream.fromXML(zis));
            if (migrationJob == null)
            {
                throw new IllegalStateException("Couldn't read migration job!");
            }
        }
        catch (ZipException | ZipError | NullPointerException | IllegalStateException e)
        {
            // Problem reading the file
            MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Unable to load file \n" + output.getPath(), e);
            Logger.error(e, "Failed to load task (unrecognized file format)");
            return false;
        }
        catch (Exception e)
        {
            // Problem reading the file
            MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Unable to load file \n" + output.getPath(), e);
            Logger.error(e, "Unable to load migration job from disk (unable to load file)");
            return false;
        }

        if (migrationJob == null)
        {
            // Problem reading the file
            MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Failed to load file \n" + output.getPath());
            return false;
        }

        // The loaded job also becomes the baseline, so the tab opens unmodified.
        this.savedJob = migrationJob.copy();
        this.job = migrationJob;
        this.openMappings.clear();
        this.dbNames = Collections.emptyList();

        // Disposes every tab, the overview included, and their dispose listeners remove any
        // remaining mapping entries; the overview is then recreated as the first tab.
        CTabItem[] items = this.unitTabs.getItems();
        for (CTabItem item : items)
        {
            item.dispose();
        }

        // Keep a local reference to close the previous connection in the background
        if (this.sqlConnection != null)
        {
            // The field is cleared at once, and the close runs on a background thread so the UI
            // does not wait on it.
            VeltaVioEditor previousConnection = this.sqlConnection;
            this.sqlConnection = null;
            new Thread(() ->
            {
                try
                {
                    previousConnection.close();
                }
                catch (Exception e)
                {
                    Logger.warn(e);
                }
            }).start();
        }

        // Re-bind connectionSelector
        resolveAsync(migrationJob.getSourceConnectionId(), (conn) -> connectionSelector.setRoot((Connection3) conn), "source");

        this.overviewTab = createOverviewTab(this.unitTabs);

        CTabItem ovTab = this.unitTabs.addTab("Overview", this.overviewTab);
        this.unitTabs.setSelection(ovTab);

        this.unitTable.refresh();

        // The target is connected only if the manager knows the saved target id; otherwise the job
        // keeps that id with no open editor.
        SqlConnection conn = (SqlConnection) SqlConnectionManager.getInstance().findConnection(migrationJob.getTargetConnectionId());
        if (conn != null)
        {
            AppWindow.getInstance().openConnectionAsync(
                    migrationJob.getTargetConnectionId(),
                    (editor) -> SwtUtils.asyncExecOnDisplay(() ->
                    {
                        attachConnection((VeltaVioEditor) editor);
                    }),
                    (th) -> SwtUtils.asyncExecOnDisplay(() ->
                    {
                        if (isDisposed())
                        {
                            return;
                        }
                        MessageDialogs.showError(getShell(), "Connecting to SQL", (Throwable) th);
                    }));
        }

        return true;
    }

    /**
     * Writes a zip with a single entry holding the job's map as XStream XML. The success message
     * appears only after the stream has been closed without error. The baseline is not updated, so
     * the tab's modified marker is unchanged.
     */
    private void saveMigrationFile()
    {
        FileSaveDialog dialog = (new FileSaveDialog(getShell(), "Save Migration Mappings")).setFilters(
                FileFilter.MIGRATION_MAPPINGS_FILE_3TMSM,
                FileFilter.ALL_FILES
        );
        String path = dialog.saveFile();
        if (path == null)
        {
            return;
        }

        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(path)))))
        {
            zos.putNextEntry(new ZipEntry("3t.tosqljob"));
            XStreamFactory.createXStream().toXML(this.job.toMap(), zos);
        }
        catch (Exception e)
        {
            MessageDialogs.showError(this.getShell(), "Save Migration Mappings", e);
            return;
        }
        MessageDialogs.showInformation(
                this.getShell(), "Save Migration Mapping",
                "Migration mapping successfully saved as \n" + path);
    }

    @Override
    public TaskEditorController getModel()
    {
        return taskRunner;
    }

    /**
     * Optional keys (taskName, taskId, savedJob) are written only when set, and the restoring
     * constructor treats them as absent. "job", "openUnits" and "selectedTabIndex" are always
     * written.
     */
    public final SqlMigrationFeature saveState()
    {
        SqlMigrationFeature obj = new SqlMigrationFeature();
        if (taskRunner.getTaskName() != null)
        {
            obj.put2("taskName", taskRunner.getTaskName());
        }
        if (taskRunner.getTaskId() != null)
        {
            obj.put2("taskId", taskRunner.getTaskId());
        }
        obj.put2("job", this.job.toMap());
        if (this.savedJob != null)
        {
            obj.put2("savedJob", this.savedJob.toMap());
        }
        saveOpenUnits(obj);
        addConnectionInfo(obj);
        obj.put2("selectedTabIndex", this.unitTabs.getSelectionIndex());
        return obj;
    }

    /**
     * Starts at index 1 to skip the overview. Each unit tab is stored as its unit's position in
     * the job: with units [A, B, C] and tabs Overview, C, A, the list is [2, 0]. A tab whose unit
     * is no longer in the job is left out.
     */
    private void saveOpenUnits(SqlMigrationFeature obj)
    {
        List openTabs = new ArrayList();
        CTabItem[] items = this.unitTabs.getItems();

        for (int i = 1; i < items.length; ++i)
        {
            CTabItem tab = items[i];
            UnitEditorDialog dialog = null;
            try
            {
                dialog = (UnitEditorDialog) tab.getControl();
            }
            catch (ClassCastException e)
            {
                Logger.error("Error capturing open mappings", e);
            }

            if (dialog != null)
            {
                int index = this.job.getExportUnits().indexOf(dialog.getExportModel());
                if (index >= 0)
                {
                    openTabs.add(index);
                }
            }
        }
        obj.put2("openUnits", openTabs);
    }

    /**
     * Reopens unit tabs in the saved order, using positions that must still match the job's unit
     * list.
     */
    private void restoreOpenUnits(SqlMigrationFeature obj)
    {
        List idxList = (List) obj.get("openUnits");
        for (Integer unitIndex : (List<Integer>) idxList)
        {
            ExportUnit unit = this.job.getExportUnits().get(unitIndex);
            openUnitTab(unit, false);
        }

    }

    /**
     * Once the tab is initialised, selects the job's source connection in the application's tree.
     */
    @Override
    public void refreshAncestors()
    {
        if (!this.isInitialized())
        {
            return;
        }

        AppWindow.getInstance().selectConnectionNode(job.getSourceConnectionId());
    }

    /**
     * Uses the same feature map as saveState, so the restoring constructor can rebuild the tab
     * from it.
     */
    @Override
    public AppState captureState()
    {
        return saveState();
    }

}
