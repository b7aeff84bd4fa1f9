/*
 * Builds and runs an editor tab for a migration job that turns SQL tables, custom SQL queries or
 * units read from a JSON model file into import units aimed at a target connection. `job` is the
 * working copy and `savedJob` the last saved snapshot; comparing their maps decides the unsaved
 * marker on the tab title, and most edits end in refreshTitle2, which also persists tab state.
 * Attaching a source SQL connection creates the DatasetCache that schema fetching, unit creation
 * and validation read, and clearing the connection drops it. Slow work runs on one-off
 * single-thread executors, and results return to the UI thread through asyncExec calls that skip
 * disposed widgets. Per-unit editor tabs are tracked in openTabs and are saved and restored by
 * their index in the job's unit list.
 */
package t3.eldanex.gui.migration2;

import com.google.common.base.Strings;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license2.DebugSettings;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.veltavio.SqlSource;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.jdbc.VeltaVioEditor;
import t3.veltavio.jdbc.SqlRelation;
import t3.veltavio.jdbc.SqlTable;
import app.task2.MigrationFromSqlTask;
import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskOptionsBuilder;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskToolBar;
import app.task.ui.TaskType;
import app.task.ui.UnsavedChangesPrompt;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.CastUtils;
import app.utils.StartupSettings;
import app.utils.TaskEditorHost;
import app.utils.DocLinks;
import app.utils.ExportPageSupport;
import app.utils.FileFilter;
import app.utils.FutureUtils;
import app.utils.NamedThread;
import app.utils.TextUtils2;
import app.utils.Validatable;
import app.utils.XStreamFactory;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionOpenSource;
import app.utils.connman.ProgressDialog;
import app.utils.connman.SqlConnectionManager;
import t3.utils.dbops.TutorialType;
import t3.utils.docsview.editors.MultilineEditorDialog;
import t3.utils.editor.LogLanguage;
import t3.utils.export.connection.ConnectionInfoPanel;
import app.utils.export.jsonimport.ConnectionMessages;
import app.utils.export.jsonimport.DropZone;
import app.utils.gui.Lifecycle;
import t3.utils.gui.dialogs.MessageDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.MessageType;
import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.DatasetCache;
import app.utils.mongoimport.FullTableDataset;
import app.utils.mongoimport.ImportConfig;
import app.utils.mongoimport.ProductEdition;
import app.utils.mongoimport.ImportTarget;
import app.utils.mongoimport.MigrationFromSqlJob;
import app.utils.mongoimport.NodeTree;
import app.utils.mongoimport.NodeTreeBuilder;
import app.utils.mongoimport.TitledText;
import t3.utils.al.validation.IssueReport;
import t3.utils.al.validation.ValidationContext;
import t3.utils.al.validation.ProgressReporter;
import t3.utils.sqlexport.MigrationExporter;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabBase;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.TabItem2;

public final class MigrationFromSqlTab extends TabBase implements Refreshable, Validatable, TaskEditorHost, ExportPageSupport, Lifecycle {

	/**
	 * Wraps the tab item that shows this editor; title changes, state saving and closing all go
	 * through it.
	 */
	private TabHolder                      tabHost;
	/**
	 * Controller built in buildUi that holds the task id and name; a null task name means the job
	 * is not saved as a task, which turns off both the title asterisk and unsaved-change
	 * detection.
	 */
	TaskEditorController                   migrationTask;
	Composite                              sourcePanel;
	ConnectionInfoPanel                  sourceView;
	private TabFolder2                     unitTabs;
	private ProgressPanel                  busyIndicator;
	ToolItem                               addFromTableItem;
	ToolItem                               addFromQueryItem;
	ToolItem                               addFromHackoladeItem;
	CheckboxTableViewer                    unitViewer;
	VeltaVioEditor                         sqlConnection;
	/**
	 * Replaced in attachContext and set to null in clearConnection, and read from background
	 * threads during prefetching, so it is volatile.
	 */
	volatile DatasetCache                  schemaCache;
	/**
	 * Default target database for new units; when null or empty, table units take their database
	 * name from the source reference instead.
	 */
	private String                         databaseName;
	DropZone                               targetSelector;

	/**
	 * Snapshot that job is compared with; null means no comparison is made, so the tab never
	 * reports unsaved changes.
	 */
	private MigrationFromSqlJob savedJob = null;
	MigrationFromSqlJob      job;

	/**
	 * Maps each unit to its open editor tab; an entry is removed when the tab item is disposed,
	 * and lookups rely on ImportConfig equality.
	 */
	private final Map<ImportConfig, MigrationTab> openTabs = new HashMap<>();

	/**
	 * Last metadata prefetch; it is cancelled when a mappings file is loaded or the connection is
	 * closed.
	 */
	private volatile ListenableFuture<Void> prefetchFuture;
	/**
	 * Makes prefetchMetadata refuse a second run while one is in flight; both the success and the
	 * failure callback reset it.
	 */
	private volatile boolean                prefetching;

	private static final String TAB_ID = "MigrationFromSqlTab";

	/**
	 * Starts from an empty job and passes no saved job and no task, so the new tab shows no
	 * unsaved marker until it is saved as a task.
	 */
	public static MigrationFromSqlTab create(Composite parent, TabItem2 tabItem, UUID targetConnectionId, String databaseName) {
		MigrationFromSqlJob job = new MigrationFromSqlJob();
		if (targetConnectionId != null) {
			job.setTargetConnectionId(targetConnectionId);
		}
		return createWithSavedJob(parent, tabItem, job, null, null, databaseName);
	}

	/**
	 * The working job and the snapshot are two separate copies, so edits in the tab do not reach
	 * the task's own job; the default database comes from the first unit's target database, or is
	 * null when the job has no units.
	 */
	public static MigrationFromSqlTab createFromJob(Composite parent, TabItem2 item, MigrationFromSqlJob job, MigrationFromSqlTask task) {
		MigrationFromSqlJob newJob = job.copyWithId();
		String databaseName = newJob.getImportUnits().isEmpty() ? null : newJob.getImportUnits().get(0).getTargetDatabase();
		return createWithSavedJob(parent, item, newJob, newJob.copyWithId(), task, databaseName);
	}

	/**
	 * Passes true for connectToTarget, so source and target connections are opened during
	 * construction; the restore constructor passes false instead.
	 */
	public static MigrationFromSqlTab createWithSavedJob(Composite parent, TabItem2 item, MigrationFromSqlJob job, MigrationFromSqlJob savedJob, MigrationFromSqlTask task, String databaseName) {
		MigrationFromSqlTab instance = new MigrationFromSqlTab(parent, item, job, savedJob, task, databaseName, true);
		instance.activate();
		TutorialType.MIGRATION_FROM_SQL.getInAppTutorial(item.getFolder());
		return instance;
	}

	/**
	 * buildUi must run before any connection is opened, because attachContext and the target
	 * callback use widgets and the controller that buildUi creates.
	 */
	private MigrationFromSqlTab(Composite parent, TabItem2 tabItem, MigrationFromSqlJob job, MigrationFromSqlJob savedJob, MigrationFromSqlTask task, String databaseName, boolean connectToTarget) {
		super(parent, SWT.NONE, null);
		tabHost = new TabHolder(tabItem);

		// When the tab item is cloned, the controller's shell switches to the clone's shell so its
		// dialogs open over the window that now shows the tab.
		tabItem.addCallback((original, clone) -> migrationTask.setShell(clone.getFolder().getShell()));

		this.databaseName = databaseName;

		setConnectionId(job.getTargetConnectionId());

		this.job = job;
		this.savedJob = savedJob;

		buildUi(task);

		if (connectToTarget) {

			// The source is opened only when the job already names one; otherwise the user adds it
			// later from the UI.
			if (job.getSourceConnectionId() != null) {
				connectSource(false);
			}

			UUID targetConnectionId = job.getTargetConnectionId();
			if (targetConnectionId != null) {
				// The target connection is looked up asynchronously by id and set as the root of
				// the target selector.
				resolveAsync(targetConnectionId, zch -> targetSelector.setRoot((Connection3) zch), "target");
			}
		}
	}

	/**
	 * Restores a tab from saved state: the parent and tab item come from info, everything else
	 * from data. Passing false keeps the chained constructor from opening connections before the
	 * state is applied.
	 */
	MigrationFromSqlTab(MigrationFromSqlTabState data, KeyValues info) {
		this(
			(Composite) info.get("parent"),
			(TabItem2) info.get("tabItem"),
			MigrationFromSqlJob.fromMap((Map) data.get("job")),
			data.get("savedJob") != null
				? MigrationFromSqlJob.fromMap((Map) data.get("savedJob"))
				: null,
			(MigrationFromSqlTask) TaskManager.getInstance().getOrFindTask((UUID) data.get("taskId"), (String) data.get("taskName")),
			(String) data.get("database"),
			false);

		// The task is looked up again because the call to this(...) must come first and cannot
		// keep its result; the tab is registered only when the task still exists.
		Task task = TaskManager.getInstance().getOrFindTask((UUID) data.get("taskId"), (String) data.get("taskName"));
		if (task != null) {
			// Register as open tab
			OpenTabManager.getInstance().registerTab(this, task.getLocalId());
		}

		// Besides setting the title, refreshTitle2 writes the tab state once through saveOwnState.
		refreshTitle2();

		// Unit tabs must exist before the saved index is selected, since the index counts the
		// overview tab at slot 0 followed by the unit tabs; for example, index 2 selects the
		// second unit tab.
		restoreOpenUnits(data);

		// Reselect originally selected tab
		int originalTab = (Integer) data.get("selectedTabIndex");
		unitTabs.setSelection(originalTab);

		withConnectionNamed(data, zch -> targetSelector.setRoot((Connection3) zch), "target");

		// Deferred and silent: an unset or unknown source connection produces no dialog on
		// restore.
		deferRunnable(() -> {
			connectSource(true);
		});
	}

	/**
	 * Runs on the display thread and has three cases: with no source id it asks the connection
	 * manager for a connection unless silent; with an id the manager does not know it shows an
	 * error unless silent; otherwise it opens the connection asynchronously, attaching on success
	 * and clearing on failure.
	 */
	final void connectSource(boolean silent) {
		AppWindow app = AppWindow.getInstance();
		UUID id = job.getSourceConnectionId();
		SwtUtils.asyncExecOnDisplay(() -> {
			if (id == null) {
				// no source yet: the SQL connection manager chooses it
				VeltaVioEditor chosen = silent ? null : app.getConnectionManager().openSqlConnection(ConnectionOpenSource.MIGRATION_FROM_SQL);
				if (chosen != null) {
					attachContext(chosen);
				}
				return;
			}
			SqlConnectionManager connManager = SqlConnectionManager.getInstance();
			if (!connManager.hasConnection(id)) {
				if (silent) {
					return;
				}
				MessageDialogs.showError(AppWindow.getShell(), ConnectionMessages.notFoundMessage("source SQL"), ConnectionMessages.unsavedConnectionMessage("source SQL"));
				return;
			}
			app.openSqlConnection(
				id,
				f -> {
					// Attach only if the tab is still alive.
					SwtUtils.asyncExecIfAlive(MigrationFromSqlTab.this, () -> attachContext((VeltaVioEditor) f));
				},
				e -> SwtUtils.asyncExecIfAlive(MigrationFromSqlTab.this, () -> {
					// Clearing also removes the source id from the job, so the job no longer
					// points at the connection that failed to open.
					clearConnection();
					MessageDialogs.showError(AppWindow.getShell(), ConnectionMessages.openFailedMessage("source SQL"), ConnectionMessages.unreachableConnectionMessage("source SQL"));
				})
			);
		});
	}

	@Override
	public void execute() {
		savedJob = new MigrationFromSqlJob();
		refreshTitle2();
	}

	@Override
	public boolean canClose() {
		return false;
	}

	/**
	 * Adds a trailing "*" when there are unsaved changes and leaves the title alone when no task
	 * name is set; the state is saved in every case.
	 */
	final void refreshTitle2() {
		if (migrationTask.getTaskName() != null) {
			TabItem2 ourTab = tabHost.getTabItem();
			if (hasUnsavedChanges()) {
				ourTab.setText(migrationTask.getTaskName() + "*");
			} else {
				ourTab.setText(migrationTask.getTaskName());
			}
		}

		saveOwnState();
	}

	/**
	 * Compares the maps from toMap(true) of both jobs with Map.equals; a tab without a snapshot or
	 * task name, such as one from create, always returns false.
	 */
	private boolean hasUnsavedChanges() {
		if (savedJob == null || migrationTask.getTaskName() == null) {
			return false;
		}

		Map<String, Object> state1 = savedJob.toMap(true);
		Map<String, Object> state2 = job.toMap(true);
		return !state1.equals(state2);
	}

	/**
	 * The controller is built first because the toolbar is created from it, and its callbacks wire
	 * validation, run, save, load and close back to this tab.
	 */
	private void buildUi(MigrationFromSqlTask task) {
		GridLayout insetGrid = GridLayoutBuilder.withoutSpacing().margins(8, 8, 0, 5).build();
		setLayout(insetGrid);

		UUID taskId = task != null ? task.getLocalId() : null;
		String taskName = task != null ? task.getName() : null;
		UUID parentId = task != null ? task.getFolderId() : null;

		migrationTask = new TaskOptionsBuilder()
			.setTaskId(taskId)
			.setTaskName(taskName)
			.setParentId(parentId)
			.setTaskType(TaskType.MIGRATION_FROM_SQL)
			.setProblemsSupplier(this::describeAllUnits)
			.setSelectedProblemsSupplier(this::describeSelectedUnits)
			.setShell(getShell())
			.setTaskFactory(this::createTaskForJob)
			.setMapper(this::copyTaskWithSelection)
			.setResultHandler((MigrationFromSqlTask created) -> {
				// After a task is created, the snapshot becomes a copy of the task's job, so the
				// asterisk goes away and the tab is registered under the new task id.
				savedJob = created.getMigrationJob().copyWithId();

				TabItem2 ourTab = tabHost.getTabItem();
				// The tab item may already be disposed when task creation completes.
				if (!ourTab.isDisposed()) {
					ourTab.setText(migrationTask.getTaskName());
				}
				OpenTabManager.getInstance().registerTab(this, created.getLocalId());
				saveOwnState();
			})
			.setRunAllConfirmation(this::confirmRunAll)
			.setRunSelectedConfirmation(this::confirmRunSelected)
			.setRunHandler(this::runAll)
			.setRunSelectedHandler(this::runSelected)
			.setSaveFileHandler(this::saveMigrationMappings)
			.setOpenFileHandler(this::loadMigrationMappings)
			.setConfirmSupplier(this::hasUnsavedChanges)
			.setTabHolder(tabHost)
			.setCloseHandler(this::close)
			.build();

		Composite controls = new Composite(this, SWT.NONE);
		controls.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
		GridLayout col2Grid = GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 0, 5).columns(2).build();
		controls.setLayout(col2Grid);

		TaskPanelBuilder panelBuilder = new TaskPanelBuilder()
			.hideCancel()
			.setRunLabel("Run migration")
			.setRunSelectedLabel("Run selected units")
			.enableExtraButton();
		TaskToolBar toolbar = panelBuilder.build(controls, SWT.NONE, migrationTask);
		toolbar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).alignment(SWT.FILL, SWT.FILL).indent(0, 5).build());
		// The toolbar's contents can change size, so the whole tab is laid out again while it is
		// still alive.
		toolbar.addListener(() -> {
			if (!isDisposed()) {
				layout(true, true);
			}
		});

		ToolBar rightToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(controls);
		rightToolBar.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.END, SWT.FILL).indent(0, 5).build());
		rightToolBar.setLayout(GridLayoutBuilder.create().build());

		unitTabs = SwtUtils.createTabFolder(this);
		unitTabs.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		// The overview tab stays at slot 0; saveOpenUnits relies on this and skips it.
		CTabItem mainTab = unitTabs.addTab("Overview", createOverviewTab(unitTabs));
		unitTabs.addSelectionListener(new MenuSelectionListener(this));
		unitTabs.setSelection(mainTab);

		busyIndicator = new ProgressPanel(this);

		unitViewer.refresh();

		// Attaches again only if a connection was already set at this point.
		if (sqlConnection != null) {
			attachContext(sqlConnection);
		}
	}

	private Composite createOverviewTab(Composite parent) {
		MigrationMainTab main = new MigrationMainTab(this, parent, SWT.NONE);
		return main;
	}

	@Override
	public TaskEditorController getModel() {
		return migrationTask;
	}

	/**
	 * Needs the migration feature and an attached source connection. The selected tables become
	 * trimmed source references, their schemas are fetched first, and only then are units built on
	 * the UI thread, because createUnitForTable builds its tree from the schema cache.
	 */
	final void importSelectedTables() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.SQL_MIGRATION)) {
			return;
		}
		if (sqlConnection == null) {
			return;
		}

		TableSelectDialog dialog = new TableSelectDialog(getShell(), sqlConnection, true);
		dialog.setTitle("Select tables to import");
		if (dialog.open() != Window.OK) {
			return;
		}

		List<SqlSource> tables = ((List<SqlTable>) dialog.getSelectedItems())
			.stream()
			.map(t -> new SqlSource(t.getCatalogName(), t.getSchemaName(), t.getName()).trimmed())
			.collect(Collectors.toList());

		List<String> queries = Collections.emptyList();

		ListenableFuture<Void> future = fetchTableSchemas(tables, queries);
		FutureUtils.addCallbackDirect(
			future,
			v -> SwtUtils.asyncExecIfAlive(this, () -> {
				try {
					// An exception stops the loop, but units added before it stay in the job.
					for (SqlSource source : tables) {
						ImportConfig config = createUnitForTable(source);
						job.addUnit(config);
					}
					unitViewer.refresh();
					refreshTitle2();
				} catch (Exception e) {
					// A failed fetch future is only logged; the user sees no dialog for it.
					MessageDialogs.showError(getShell(), "Error", (Throwable) e);
				}
			}),
			e -> Logger.error(e));
	}

	/**
	 * Each target parsed from the chosen JSON file becomes one unit carrying its database,
	 * collection and mapping tree.
	 */
	final void importHackoladeFile() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.SQL_MIGRATION)) {
			return;
		}

		File f = (new FileOpenDialog(getShell(), "Open Hackolade JSON")
			.setFilters(FileFilter.JSON_FILES, FileFilter.ALL_FILES))
			.openFile();
		if (f == null) {
			return;
		}

		ListenableFuture<List<ImportTarget>> future = parseHackoladeFile(f);
		FutureUtils.addCallbackDirect(future, models -> SwtUtils.asyncExecIfAlive(this, () -> {
			try {
				for (ImportTarget m : (List<ImportTarget>) models) {
					ImportConfig conf = new ImportConfig(ProductEdition.HACKOLADE);
					conf.setTargetDatabase(m.getDatabase());
					conf.setTargetCollection(m.getCollection());
					conf.setImportConfiguration(m.getTree());
					job.addUnit(conf);
				}
				unitViewer.refresh();
				refreshTitle2();

				// Telemetry is logged only after every unit was added without an exception.
				TelemetryLogger.INSTANCE.logHackoladeSqlMigrationFileAdded();
			} catch (Exception e) {
				MessageDialogs.showError(getShell(), "Error while import unit creation", e);
			}
		}), e -> Logger.error("Error while importing the Hackolade model", e));
	}

	/**
	 * Uses a one-off single-thread executor; calling shutdown right after submit lets the
	 * submitted task finish and then lets the thread end.
	 */
	private ListenableFuture<List<ImportTarget>> parseHackoladeFile(File f) {
		ProgressDialog progress = new ProgressDialog(getShell());
		progress.setHeaderAndStatus(null /* no header */, null /* no status */);
		progress.setTitle("Importing migration units from the Hackolade file...");

		ThreadFactory factory = NamedThread.threadFactory("Processing Hackolade file");
		ExecutorService exec = Executors.newSingleThreadExecutor(factory);
		ListeningExecutorService lxExec = MoreExecutors.listeningDecorator(exec);

		HackoladeImportTask importTask = new HackoladeImportTask(this, progress, f);
		ListenableFuture<List<ImportTarget>> future = lxExec.submit(importTask);
		lxExec.shutdown();
		return future;
	}

	/**
	 * The query dialog receives this tab; this method only opens it and adds no unit itself.
	 */
	final void addCustomSqlQuery() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.SQL_MIGRATION)) {
			return;
		}

		String warning =
			"Adding this import unit will immediately execute the query."
				+ " Use of destructive statements (e.g. ALTER, DELETE, DROP, INSERT, UPDATE) may lead to data loss.";
		MultilineEditorDialog sqlDialog = new SqlQueryDialog(this, getShell(),
			"Add custom SQL query", LogLanguage.SQL, true, warning);
		sqlDialog.open();
	}

	/**
	 * Cancelling the progress dialog only sets a flag on the fetch task, which the task must
	 * check; the returned future itself is not cancelled.
	 */
	final ListenableFuture<Void> fetchTableSchemas(List<SqlSource> tables, List<String> queries) {
		ProgressDialog progress = new ProgressDialog(getShell());
		progress.setHeaderAndStatus(null /* no header */, null /* no status */);
		progress.setTitle("Fetching table schemas...");

		MetadataFetchTask loadTask = new MetadataFetchTask(schemaCache, tables, queries, progress);
		progress.addCancelListener(() -> loadTask.cancelled = true);

		ThreadFactory factory = NamedThread.threadFactory("SQL Import GUI - prefetch table schemas");
		ExecutorService exec = Executors.newSingleThreadExecutor(factory);
		ListeningExecutorService lxExec = MoreExecutors.listeningDecorator(exec);

		ListenableFuture<Void> future = lxExec.submit(loadTask);
		lxExec.shutdown();
		return future;
	}

	/**
	 * synchronized so that checking and setting the prefetching flag cannot interleave between
	 * callers. Progress messages are shown through the busy indicator on the UI thread;
	 * afterFinish runs only on success, and a cancelled prefetch ends without an error dialog.
	 */
	synchronized void prefetchMetadata(NodeTree config, Runnable afterFinish) {
		if (sqlConnection == null) {
			MessageDialogs.showInformation(getShell(), "Not connected", "No active SQL connection available. Please connect to a SQL database first.");
			return;
		}
		if (prefetching) {
			MessageDialogs.showInformation(getShell(), "Busy", "The tab is still busy gathering table metadata");
			return;
		}

		ThreadFactory factory = NamedThread.threadFactory("SqlImportTab - Pre-fetching table metadata");
		ExecutorService exec = Executors.newSingleThreadExecutor(factory);
		ListeningExecutorService lxExec = MoreExecutors.listeningDecorator(exec);

		prefetching = true;
		prefetchFuture = lxExec.submit(() -> {
			loadSchemas(config, m -> {
				SwtUtils.asyncExecIfAlive(this, () -> busyIndicator.showMessage(m));
			});
			return null;
		});
		lxExec.shutdown();

		FutureUtils.addCallbackDirect(
			prefetchFuture,
			v -> {
				// The flag is reset on the callback thread before the UI work, so it is cleared
				// even when the tab has been disposed.
				prefetching = false;
				SwtUtils.asyncExecIfAlive(this, () -> {
					busyIndicator.hideMessage();
					afterFinish.run();
				});
			},
			e -> {
				prefetching = false;
				SwtUtils.asyncExecIfAlive(this, () -> {
					busyIndicator.hideMessage();
					if (!(e instanceof CancellationException)) {
						Logger.error(e);
						MessageDialogs.showError(getShell(), "Error", (Throwable) e);
					}
				});
			});
	}

	/**
	 * Does nothing without a cache. It makes three passes: tables and their foreign keys, then
	 * custom queries, then the tables at both ends of every foreign key found. Progress is
	 * reported only for items not yet in the cache, but the load calls are made for every item.
	 */
	private void loadSchemas(NodeTree config, Consumer<String> progress) {
		if (schemaCache != null) {
			List<Dataset> nodes = config.getAllDatasets();

			// Find all tables, read their schemas & FKs
			List<FullTableDataset> tableNodes = CastUtils.castAll(nodes, FullTableDataset.class);
			List<SqlRelation> sqlRelations = new ArrayList<>();
			for (FullTableDataset tn : tableNodes) {
				SqlSource table = tn.toTableRef();

				if (!schemaCache.isTableLoaded(table)) {
					progress.accept("Loading schema for " + table.getQualifiedName() + "...");
				}
				schemaCache.loadTable(table);

				if (!schemaCache.hasForeignKeys(table)) {
					progress.accept("Loading foreign keys for " + table.getQualifiedName() + "...");
				}
				Collection<SqlRelation> relations = schemaCache.getForeignKeys(table);
				sqlRelations.addAll(relations);
			}

			// Find all custom queries, read their schemas
			List<CustomQueryDataset> queryNodes = CastUtils.castAll(nodes, CustomQueryDataset.class);
			for (CustomQueryDataset qn : queryNodes) {
				String query = qn.getQuery();
				if (!schemaCache.isCustomQueryCached(query)) {
					progress.accept("Loading schema for query: " + query + "...");
				}
				schemaCache.loadCustomQuery(query);
			}

			List<SqlSource> tables = new ArrayList<>();
			for (SqlRelation relation : sqlRelations) {
				// Both ends are added for each relation, so one table can appear several times;
				// with two foreign keys from one table, four references are added, two of them to
				// that table.
				tables.add(relation.getReferencedTable().trimmed());
				tables.add(relation.getTable().trimmed());
			}
			for (SqlSource table : tables) {
				if (!schemaCache.isTableLoaded(table)) {
					progress.accept("Loading schema for " + table.getQualifiedName() + "...");
				}
				schemaCache.loadTable(table);
			}
		}
	}

	/**
	 * Opens a tab for each selected unit that has none yet, then selects the tab of the last unit
	 * in the selection, whether it was just created or already open.
	 */
	final void openSelectedUnits() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.SQL_MIGRATION)) {
			return;
		}

		List<ImportConfig> selection = getSelectedUnits();
		if (selection.isEmpty()) {
			return;
		}

		for (ImportConfig selected : selection) {
			if (!openTabs.containsKey(selected)) {
				addUnitTab(selected);
			}
		}

		// Select the last tab that was opened
		ImportConfig last = selection.get(selection.size() - 1);
		MigrationTab tab = openTabs.get(last);
		CTabItem tabItem = findTabItem(unitTabs, tab);
		if (tabItem != null) {
			unitTabs.setSelection(tabItem);
		}

		refreshTitle2();
	}

	/**
	 * The refresh listener keeps the tab title, the unit list and the title asterisk in step with
	 * edits made inside the unit tab.
	 */
	private void addUnitTab(ImportConfig unit) {
		MigrationTab tab = new MigrationTab(unitTabs, unit, this);
		CTabItem item = SwtUtils.createTabItem(unitTabs, SWT.NONE);
		item.setShowClose(true);

		tab.addRefreshListener(() -> {
			// Change the tab name
			updateTabTitle(unit);
			unitViewer.refresh();
			refreshTitle2();
		});

		item.setControl(tab);
		openTabs.put(unit, tab);

		// Remove the tab tracking when a tab is closed.
		item.addDisposeListener(e -> {
			// Removing by value through values() drops the whole map entry for this tab.
			openTabs.values().remove(tab);
			// Let's not save the state of a closed application
			if (AppWindow.getInstance().isRunning()) {
				saveOwnState();
			}
		});

		updateTabTitle(unit);
	}

	/**
	 * A blank database, a null insertion mode or a null included flag leaves that field unchanged;
	 * for example, setting only a database changes just the database of every selected unit.
	 */
	final void bulkEditSelectedUnits() {
		BulkEditDialog dialog = new BulkEditDialog(getShell());
		dialog.setTitle("Bulk edit import units");
		if (dialog.open() != Window.OK) {
			return;
		}

		List<ImportConfig> selected = getSelectedUnits();
		if (StringUtils.isNotBlank(dialog.getTargetDatabase())) {
			selected.forEach(u -> u.setTargetDatabase(dialog.getTargetDatabase()));
		}
		if (dialog.getInsertionMode() != null) {
			selected.forEach(u -> u.setDocumentInsertionMode(dialog.getInsertionMode()));
		}
		if (dialog.getIncluded() != null) {
			selected.forEach(u -> u.setIncludedInJob(dialog.getIncluded()));
		}

		unitViewer.refresh();
		refreshTitle2();
	}

	/**
	 * Units are removed from the job first, then their tabs are disposed; each dispose listener
	 * then drops its openTabs entry and saves the state.
	 */
	final void deleteSelectedUnits() {
		if (!MessageDialogs.confirmOkCancel(
			getShell(),
			"Delete import units",
			"This action will permanently delete the selected import units."
				+ "\n\nAre you sure you want to proceed?")) {
			return;
		}
		List<ImportConfig> selected = getSelectedUnits();
		for (ImportConfig unit : selected) {
			job.removeUnit(unit);
		}
		for (ImportConfig unit : selected) {
			MigrationTab tab = openTabs.get(unit);
			if (tab != null) {
				CTabItem tabItem = findTabItem(unitTabs, tab);
				if (tabItem != null) {
					tabItem.dispose();
				}
			}
		}
		unitViewer.refresh();
		refreshTitle2();
	}

	/**
	 * Casts each element, so any element that is not an ImportConfig makes the stream throw
	 * ClassCastException.
	 */
	final List<ImportConfig> getSelectedUnits() {
		IStructuredSelection selection = unitViewer.getStructuredSelection();
		return (List<ImportConfig>) selection.toList().stream()
			.map(ImportConfig.class::cast)
			.collect(Collectors.toList());
	}

	/**
	 * A full-table root is titled by its qualified name and any other root by its dataset name;
	 * only an open, undisposed tab item is updated.
	 */
	private void updateTabTitle(ImportConfig unit) {
		Dataset root = unit.getImportConfiguration().getRootDataset();
		String tabTitle;
		if (root instanceof FullTableDataset) {
			FullTableDataset t = (FullTableDataset) root;
			tabTitle = t.getQualifiedName();
		} else {
			tabTitle = root.getName();
		}

		MigrationTab tab = openTabs.get(unit);
		if (tab != null) {
			CTabItem tabItem = findTabItem(unitTabs, tab);
			if (!SwtUtils.isWidgetDisposedOrNull(tabItem)) {
				tabItem.setText(tabTitle);
			}
		}
	}

	/**
	 * Returns true only when a job was loaded. When there are unsaved changes the user is prompted
	 * first, and loading stops if closeRequest.useSsl is set and the changes are still unsaved
	 * afterwards.
	 */
	private boolean loadMigrationMappings() {
		if (!AppInfo.requireFeature(getShell(), AppFeature.SQL_MIGRATION)) {
			return false;
		}

		if (hasUnsavedChanges()) {
			StartupSettings closeRequest = new StartupSettings();
			UnsavedChangesPrompt.promptUnsaved(this, closeRequest, migrationTask);
			if (closeRequest.useSsl && hasUnsavedChanges()) {
				return false;
			}
		}

		File file = (new FileOpenDialog(getShell(), "Open Migration Mappings")
			.setFilters(FileFilter.MIGRATION_MAPPINGS, FileFilter.ALL_FILES))
			.openFile();
		if (file == null) {
			return false;
		}

		// The expected format is a zip whose first entry is named "3t.fromsqljob" and holds the
		// XStream XML of the job map, which is what saveMigrationMappings writes.
		XStream xstream = XStreamFactory.createXStream();
		MigrationFromSqlJob loadedJob;
		try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			ZipEntry ze = zin.getNextEntry();
			if (ze == null) {
				throw new IllegalStateException("No migration configuration found!");
			}
			if (!ze.getName().equals("3t.fromsqljob")) {
				throw new IllegalStateException("No migration job found!");
			}
			loadedJob = MigrationFromSqlJob.fromMap((Map) xstream.fromXML(zin));
			if (loadedJob == null) {
				throw new IllegalStateException("Couldn't read migration job!");
			}
		} catch (ZipException | ZipError | NullPointerException | IllegalStateException e) {
			MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Unable to load file \n" + file.getPath(), e);
			Logger.error(e, "Failed to load task (unrecognized file format)");
			return false;
		} catch (Exception e) {
			MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Unable to load file \n" + file.getPath(), e);
			Logger.error(e, "Unable to load migration job from disk (unable to load file)");
			return false;
		}

		if (loadedJob == null) {
			MessageDialogs.showError(AppWindow.getShell(), "Loading task", "Failed to load file \n" + file.getPath() + "\n\nNo migration job definition found.");
			return false;
		}
		// The running prefetch works on the old job's datasets, so it is cancelled before the job
		// is replaced.
		if (prefetchFuture != null) {
			prefetchFuture.cancel(true);
		}

		// The snapshot is a copy, so later edits to job do not reach it.
		this.savedJob = loadedJob.copyWithId();
		this.job = loadedJob;
		// All tabs are disposed, the overview included, and the overview is created again below;
		// the map is cleared first so no stale unit keys survive.
		openTabs.clear();
		databaseName = loadedJob.getImportUnits().isEmpty() ? null : loadedJob.getImportUnits().get(0).getTargetDatabase();

		CTabItem[] tabItems = unitTabs.getItems();
		for (CTabItem t : tabItems) {
			t.dispose();
		}

		if (this.sqlConnection != null) {
			VeltaVioEditor conn = this.sqlConnection;
			this.sqlConnection = null;
			// The old connection is closed on its own thread so the UI thread does not wait; the
			// field is cleared first so nothing else uses it.
			new Thread(() -> {
				try {
					conn.close();
				} catch (Exception e) {
					Logger.warn(e);
				}
			}).start();
		}

		resolveAsync(loadedJob.getTargetConnectionId(), zch -> targetSelector.setRoot((Connection3) zch), "target");
		CTabItem overviewTab = unitTabs.addTab("Overview", createOverviewTab(unitTabs));
		unitTabs.setSelection(overviewTab);
		unitViewer.refresh();

		// The source is reopened only when the connection manager knows its id; otherwise the tab
		// stays without a source.
		SqlConnection connInfo = SqlConnectionManager.getInstance().getConnection(loadedJob.getSourceConnectionId());

		if (connInfo != null) {
			AppWindow.getInstance().openSqlConnection(
				loadedJob.getSourceConnectionId(),
				f -> {
					SwtUtils.asyncExecOnDisplay(() -> {
						attachContext((VeltaVioEditor) f);
					});
				},
				e -> {
					SwtUtils.asyncExecOnDisplay(() -> {
						if (isDisposed()) {
							return;
						}

						MessageDialogs.showError(getShell(), "Connecting to SQL", (Throwable) e);
					});
				});
		}

		return true;
	}

	/**
	 * Writes a single zip entry containing the job as XStream XML; the success message appears
	 * only after the stream has been closed without an exception.
	 */
	private void saveMigrationMappings() {
		String filePath = (new FileSaveDialog(getShell(), "Save Migration Mappings")
			.setFilters(FileFilter.MIGRATION_MAPPINGS, FileFilter.ALL_FILES))
			.saveFile();
		if (filePath == null) {
			return;
		}

		try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(Paths.get(filePath))))) {
			out.putNextEntry(new ZipEntry("3t.fromsqljob"));
			XStream stream = XStreamFactory.createXStream();
			stream.toXML(job.toMap(true), out);
		} catch (Exception e) {
			MessageDialogs.showError(getShell(), "Save Migration Mappings", e);
			return;
		}
		MessageDialogs.showInformation(getShell(), "Save Migration Mapping", "Migration mapping successfully saved as \n" + filePath);
	}

	/**
	 * Cancels any prefetch, closes the connection while ignoring close errors, then resets the
	 * fields and widgets through clearConnection; dispose calls this on a background thread.
	 */
	final void closeConnection() {
		if (prefetchFuture != null) {
			prefetchFuture.cancel(true);
		}

		if (sqlConnection != null) {
			try {
				sqlConnection.close();
			} catch (Exception e) {
				Logger.warn(e);
			}
			sqlConnection = null;
		}

		clearConnection();
	}

	/**
	 * Installs the connection and a fresh cache and records the connection id in the job, which
	 * changes the job map. The enabled state of each toolbar item is read when its runnable runs,
	 * so a clear in between leaves the items disabled.
	 */
	private void attachContext(VeltaVioEditor clientContext) {
		sqlConnection = clientContext;
		schemaCache = new DatasetCache(clientContext);

		job.setSourceConnectionId(clientContext.getConnectionInfo().getId());

		SwtUtils.asyncExecIfAlive(sourceView, () -> {
			sourceView.showConnection(clientContext.getConnectionInfo());
			sourcePanel.layout(true, true);
		});
		SwtUtils.asyncExecIfAlive(addFromTableItem, () -> addFromTableItem.setEnabled(sqlConnection != null));
		SwtUtils.asyncExecIfAlive(addFromQueryItem, () -> addFromQueryItem.setEnabled(sqlConnection != null));
		SwtUtils.asyncExecIfAlive(addFromHackoladeItem, () -> addFromHackoladeItem.setEnabled(sqlConnection != null));

		// Pre-load all schemas associated with the migration units
		List<SqlSource> tables = new ArrayList<>();
		List<String> queries = new ArrayList<>();
		for (ImportConfig unit : job.getImportUnits()) {
			Dataset root = unit.getImportConfiguration().getRootDataset();
			if (root instanceof FullTableDataset) {
				tables.add(((FullTableDataset) root).toTableRef());
			} else if (root instanceof CustomQueryDataset) {
				queries.add(((CustomQueryDataset) root).getQuery());
			}
		}
		// The fetch is skipped when no unit has a table or query as its root.
		if (!tables.isEmpty() || !queries.isEmpty()) {
			ListenableFuture<Void> future = fetchTableSchemas(tables, queries);
			FutureUtils.addCallbackDirect(
				future,
				v -> SwtUtils.asyncExecIfAlive(this, () -> {
					try {
						// Failures are read from schemaCache after the fetch, as it stands at that
						// moment.
						List<SqlSource> failedTables = tables
							.stream()
							.filter(schemaCache::isTableFailed)
							.collect(Collectors.toList());
						List<String> failedQueries = queries
							.stream()
							.filter(schemaCache::isCustomQueryFailed)
							.collect(Collectors.toList());
						if (!failedTables.isEmpty() || !failedQueries.isEmpty()) {
							List<String> badStuff = new ArrayList<>();
							for (SqlSource table : failedTables) {
								badStuff.add(table.getQualifiedName());
							}
							for (String query : failedQueries) {
								badStuff.add(StringUtils.abbreviate(TextUtils2.collapseWhitespace(query), 50));
							}
							String message = String.format(
								"Some of the configured source tables or queries cannot be resolved in the current SQL connection ('%s')."
									+ " Do you wish to keep them in the configuration?"
									+ "\n\nThe affected tables/queries are:\n\n%s",
								clientContext.getConnectionInfo().getDisplayName(),
								String.join("\n", badStuff)
							);
							int choice = MessageDialog2.show(getShell(), "Unresolvable units", message,
								MessageDialog2.builder()
									.setSeverity(MessageType.WARNING)
									.setButtons("Remove", "Keep")
									.setClosable(false)
									.setWrapText(false));
							// Index 0 is the first button, "Remove"; choosing "Keep" leaves the
							// job unchanged, but the title and list are refreshed either way.
							if (choice == 0) {
								// Remove bad stuff
								List<ImportConfig> toRemove = new ArrayList<>();
								for (ImportConfig unit : job.getImportUnits()) {
									Dataset root = unit.getImportConfiguration().getRootDataset();
									if (root instanceof FullTableDataset) {
										if (failedTables.contains(((FullTableDataset) root).toTableRef())) {
											toRemove.add(unit);
										}
										// continue keeps a table unit from also being checked
										// against the failed queries.
										continue;
									}
									if (root instanceof CustomQueryDataset && failedQueries.contains(((CustomQueryDataset) root).getQuery())) {
										toRemove.add(unit);
									}
								}
								for (ImportConfig r : toRemove) {
									job.removeUnit(r);
								}
							}
							refreshTitle2();
							unitViewer.refresh();
						}
					} catch (Exception e) {
						MessageDialogs.showError(getShell(), "Error", e);
					}
				}),
				e -> Logger.error(e));
		}

		// Open unit tabs refresh against the new connection and cache.
		for (MigrationTab child : openTabs.values()) {
			child.refreshAll();
		}
	}

	/**
	 * Fields are cleared at once; widgets are updated later on the UI thread, and not at all once
	 * the tab is disposed.
	 */
	private void clearConnection() {
		sqlConnection = null;
		schemaCache = null;
		job.setSourceConnectionId(null);

		SwtUtils.asyncExecIfAlive(this, () -> {
			sourceView.showConnectView();
			sourcePanel.layout(true, true);
			addFromTableItem.setEnabled(sqlConnection != null);
			addFromQueryItem.setEnabled(sqlConnection != null);
			addFromHackoladeItem.setEnabled(sqlConnection != null);
			unitViewer.refresh();
			for (MigrationTab child : openTabs.values()) {
				child.refreshAll();
			}
		});
	}

	@Override
	public void dispose() {
		// Closing runs on its own thread so disposing the tab does not wait for the connection to
		// close.
		new Thread(this::closeConnection).start();
		super.dispose();
	}

	/**
	 * Asks the user to confirm running the job, passing the number of enabled units.
	 */
	private boolean confirmRunAll() {
		List<ImportConfig> activeUnits = job.getEnabledUnits();
		int selectionCount = activeUnits.size();
		Shell shell = getShell();
		return ConfirmDialogs.confirmMigrationFrom(shell, selectionCount, JobMode.JOB_EXECUTION);
	}

	private boolean confirmRunSelected() {
		int selectionCount = getSelection().size();
		Shell shell = getShell();
		return ConfirmDialogs.confirmMigrationFrom(shell, selectionCount, JobMode.JOB_EXECUTION);
	}

	private void runSelected() {
		runUnits(getSelectedUnits());
	}

	private void runAll() {
		runUnits(job.getEnabledUnits());
	}

	/**
	 * Units are cloned through toMap and fromMap so the run uses a copy that later edits cannot
	 * change. Validation runs first and only its first problem is shown; the trial notice is
	 * informational and does not stop the run.
	 */
	private void runUnits(List<ImportConfig> units) {
		List<ImportConfig> clones = units
			.stream()
			.map((ImportConfig cfg) -> ImportConfig.fromMap(cfg.toMap()))
			.collect(Collectors.toList());
		List<TitledText> problems = job.validate(targetSelector.getRoot(), this::validateJob, clones);
		if (!problems.isEmpty()) {
			TitledText firstError = problems.get(0);
			MessageDialogs.showWarning(getShell(), firstError.title, firstError.description);
			return;
		}

		if (!AppInfo.requireFeature(getShell(), AppFeature.SQL_MIGRATION)) {
			return;
		}

		// Trial-only message
		if (DebugSettings.shouldShowTrialDialog()) {
			showUnitLimitNotice(getShell());
		}

		try {
			AppWindow app = AppWindow.getInstance();
			MigrationExporter migration = new MigrationExporter(app.getOperationController(), app.getConnectionManager().getImportExportService(), () -> unitTabs.getShell());
			migration.importFromSql(clones, job, false);
			app.refreshTree();
		} catch (Exception e) {
			Logger.warn(e);
			MessageDialogs.showError(getShell(), "Error during import", e.getMessage(), e);
		}
	}

	/**
	 * Supplies the controller with problem descriptions for all enabled units; the titles are
	 * dropped.
	 */
	private List<String> describeAllUnits() {
		List<ImportConfig> allUnits = job.getEnabledUnits();
		List<TitledText> problems = job.validate(targetSelector.getRoot(), this::validateJob, allUnits);
		return problems.stream().map(p -> p.description).collect(Collectors.toList());
	}

	private List<String> describeSelectedUnits() {
		List<ImportConfig> selection = getSelectedUnits();
		List<TitledText> problems = job.validate(targetSelector.getRoot(), this::validateJob, selection);
		return problems.stream().map(p -> p.description).collect(Collectors.toList());
	}

	private List<ImportConfig> getSelection() {
		IStructuredSelection sel = unitViewer.getStructuredSelection();
		return (List<ImportConfig>) sel.toList().stream()
			.map(ImportConfig.class::cast)
			.collect(Collectors.toList());
	}

	/**
	 * With no default database, the target database is the reference's table part, or its schema
	 * part when the table part is empty; the collection name comes from the column part. The
	 * mapping tree is built from the schema cache.
	 */
	private ImportConfig createUnitForTable(SqlSource table) {
		ImportConfig unit = new ImportConfig();
		if (Strings.isNullOrEmpty(databaseName)) {
			// Schema name behaves like a database
			unit.setTargetDatabase(Strings.isNullOrEmpty(table.getTable()) ? table.getSchema() : table.getTable());
		} else {
			unit.setTargetDatabase(databaseName);
		}
		unit.setTargetCollection(table.getColumn());

		NodeTreeBuilder tb = new NodeTreeBuilder(schemaCache);
		NodeTree tree = tb.buildTree(table);
		unit.setImportConfiguration(tree);

		return unit;
	}

	/**
	 * Query units get an empty collection name and a root dataset named "custom_query", whose
	 * fields populateRoot fills from the schema cache.
	 */
	final ImportConfig createUnitForQuery(String query) {
		ImportConfig unit = new ImportConfig();
		unit.setTargetDatabase(databaseName);
		unit.setTargetCollection("");

		unit.setImportConfiguration(new NodeTree(new CustomQueryDataset("custom_query", query)));
		new NodeTreeBuilder(schemaCache).populateRoot(unit.getImportConfiguration());

		return unit;
	}

	/**
	 * With clearHistory the working job is replaced by a copy without an id, and the viewer is
	 * given that copy's unit list; the task always receives its own copy of the job.
	 */
	private MigrationFromSqlTask createTaskForJob(String taskName, boolean clearHistory) {
		if (clearHistory) {
			job = job.copyWithoutId();
			unitViewer.setInput(job.getImportUnits());
		}

		return MigrationFromSqlTask.create(taskName, job.copyWithId());
	}

	/**
	 * Copies the job, removes every unit while iterating over a separate list to avoid changing
	 * the list being walked, then adds clones of the selected units, each forced into the job.
	 */
	private MigrationFromSqlTask copyTaskWithSelection(String taskName) {
		MigrationFromSqlJob migrationTaskCopy = job.copyWithId();
		new ArrayList<>(migrationTaskCopy.getImportUnits()).forEach(migrationTaskCopy::removeUnit);
		getSelectedUnits().stream()
			.map(unit -> ImportConfig.fromMap(unit.toMap()))
			.peek(unit -> unit.setIncludedInJob(true))
			.forEach(migrationTaskCopy::addUnit);
		return MigrationFromSqlTask.create(taskName, migrationTaskCopy);
	}

	/**
	 * Matches by identity of the control and skips disposed items; a null control yields null.
	 */
	private static CTabItem findTabItem(CTabFolder folder, Control control) {
		if (control == null) {
			return null;
		}
		for (CTabItem item : folder.getItems()) {
			if (SwtUtils.isWidgetDisposedOrNull(item)) {
				continue;
			}
			if (item.getControl() == control) {
				return item;
			}
		}
		return null;
	}

	VeltaVioEditor getSqlConnection() {
		return sqlConnection;
	}

	DatasetCache getSchemaCache() {
		return schemaCache;
	}

	/**
	 * A null tree or any validation exception yields the empty report from ProgressReporter.EMPTY,
	 * so in those cases no problems are reported.
	 */
	IssueReport validateJob(NodeTree job) {
		if (job == null) {
			return ProgressReporter.EMPTY.get(job);
		}
		try {
			DatasetCache cache = getSchemaCache();
			return new ValidationContext(cache).validate(job);
		} catch (Exception e) {
			Logger.error("Failed configuration validation", e);
			return ProgressReporter.EMPTY.get(job);
		}
	}

	/**
	 * The prompt records the user's answer in closeRequest for the caller.
	 */
	@Override
	public void validate(StartupSettings closeRequest) {
		if (hasUnsavedChanges()) {
			UnsavedChangesPrompt.promptUnsaved(this, closeRequest, migrationTask);
		}
	}

	/**
	 * force closes without consulting isValid2; disposing the tab item removes this tab from view.
	 */
	@Override
	public boolean close(boolean force) {
		if (force || isValid2()) {
			tabHost.getTabItem().dispose();
			return true;
		}
		return false;
	}

	/**
	 * Tells the user about the limit of 1,000 documents per collection; the lambda builds the text
	 * from the edition name passed in.
	 */
	public static void showUnitLimitNotice(Shell shell) {
		DebugSettings.showTrialMessage(
			shell,
			"This migration is limited to 1,000 documents per collection",
			edition -> "Your " + edition + " grants you access to all Ultimate features, including SQL Migration with a limit of 1,000 documents per collection/view.\n\n"
				+ "To import tables of unlimited size or to learn more about our Ultimate license, get in touch "
				+ "with our Sales team at " + DocLinks.salesEmail.getValue() + ".",
			"migration_from_sql_1000_documents_limit"
		);
	}

	/**
	 * Optional keys are written only when their value is set, while job and selectedTabIndex are
	 * always written; the restore constructor reads these same keys back.
	 */
	public final MigrationFromSqlTabState saveState() {
		MigrationFromSqlTabState state = new MigrationFromSqlTabState();

		if (migrationTask.getTaskName() != null) {
			state.put2("taskName", migrationTask.getTaskName());
		}
		if (migrationTask.getTaskId() != null) {
			state.put2("taskId", migrationTask.getTaskId());
		}
		state.put2("job", job.toMap(true));
		if (savedJob != null) {
			state.put2("savedJob", savedJob.toMap(true));
		}
		if (databaseName != null) {
			state.put2("database", databaseName);
		}

		// Capture open tabs
		saveOpenUnits(state);
		addConnectionInfo(state);

		state.put2("selectedTabIndex", unitTabs.getSelectionIndex());

		return state;
	}

	/**
	 * Stores indexes into the job's unit list rather than the units; for example, tabs for units 3
	 * and 0 are stored as [3, 0] in tab order. A unit that is not in the job is skipped.
	 */
	private void saveOpenUnits(MigrationFromSqlTabState state) {
		List<Integer> openUnitIds = new ArrayList<>();
		CTabItem[] items = unitTabs.getItems();
		for (int i = 1; i < items.length; i++) {
			// Skip main tab (slot 0)
			CTabItem tabItem = items[i];

			MigrationTab child = null;
			try {
				child = (MigrationTab) tabItem.getControl();
			} catch (ClassCastException cce) {
				Logger.error("Error capturing open mappings", cce);
			}

			if (child == null) {
				continue;
			}

			ImportConfig unit = child.getSourceProvider();
			int index = job.getImportUnits().indexOf(unit);
			if (index >= 0) {
				openUnitIds.add(index);
			}
		}

		state.put2("openUnits", openUnitIds);
	}

	/**
	 * Reopens the unit tabs in the saved order, looking each unit up by its stored index.
	 */
	private void restoreOpenUnits(MigrationFromSqlTabState state) {
		List<Integer> openUnits = (List<Integer>) state.get("openUnits");
		for (Integer openUnit : openUnits) {
			ImportConfig unit = job.getImportUnits().get(openUnit);
			addUnitTab(unit);
		}
	}

	@Override
	public void refreshAncestors() {
		// Does nothing before the tab is initialized; afterwards it selects the target
		// connection's node in the main tree.
		if (!isInitialized()) {
			return;
		}

		AppWindow app = AppWindow.getInstance();
		UUID targetConnectionId = job.getTargetConnectionId();
		app.selectConnectionNode(targetConnectionId);
	}

	@Override
	public AppState captureState() {
		// The tab's app state is the same map that saveState builds.
		return saveState();
	}
}
