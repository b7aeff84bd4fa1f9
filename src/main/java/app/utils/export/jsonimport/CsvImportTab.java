/*
 * Builds a tab that imports CSV data from a file or from the clipboard into a chosen target
 * collection, and saves or runs that import as a task. A chosen source becomes an ExportUnit, and
 * applySource opens a CsvDocumentImporter on it. refresh then runs one pass in a fixed order: the
 * raw preview table, the field mapping state, column type inference, the mapping table, and an
 * output preview filled in the background. Per-column edits live in arrays on the shared
 * CsvOptions, indexed by source column, while mappedFields links each mapping-table row to its
 * column. collectState writes the settings under string keys that the package-private constructor
 * reads back, with suppressRefresh holding off refreshes and the title asterisk meanwhile.
 */
package app.utils.export.jsonimport;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.eldanex.gui.OpenTabManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.CollectionState;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConnectionEntry;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingUnit;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ViewerBuilder;
import t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions.MaskingEditorDialog;
import app.task2.CsvImportTask;
import app.task2.DataMaskingUtils;
import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.TaskOptionsBuilder;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.Refreshable;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskType;
import app.task.ui.UnsavedChangesPrompt;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ChangeEvent;
import app.utils.TaskEditorHost;
import app.utils.ExportPageSupport;
import app.utils.FileFilter;
import app.utils.NameValidator;
import app.utils.Platform2;
import app.utils.DocumentHelper;
import app.utils.StartupSettings;
import app.utils.Validatable;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionClosedListener;
import app.utils.connman.ConnectionManager2;
import app.utils.export.BsonTypeMapping;
import app.utils.export.ClipboardContentSource;
import app.utils.export.ConflictPolicy;
import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import app.utils.export.ImportJob;
import app.utils.export.NamedExportItem;
import t3.utils.export.csv.CsvImportUtils;
import t3.utils.export.csv.CsvDocumentImporter;
import t3.utils.export.tab.CollectionChooserDialog;
import t3.utils.export.tab.ExportRole;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.connection.PageSizeSettings;
import t3.utils.export.model.ExportTarget;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import app.utils.gui.FormLayouts;
import app.utils.gui.Lifecycle;
import app.utils.gui.TextFieldHolder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.export.sink.CollectingSink;
import t3.utils.cursor.ListExportSource;
import t3.utils.transfer.MigrationTask;
import t3.utils.sqlexport.schema.FieldSpec;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StateManager;
import app.utils.state.StatefulObject;
import t3.utils.columns.ColumnView;
import t3.utils.columns.SimpleColumn;
import t3.utils.columns.TableColumnsHost;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ResizableSashForm;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TabFolder2;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.dock.tabs.TabHolder;
import t3.utils.dock.tabs.TabBase;
import t3.utils.dock.tabs.TabItem2;

/**
 * Instances come only from the two static factories and the state-restoring constructor; the other
 * constructors are private and are reached by delegation.
 */
public final class CsvImportTab extends TabBase
		implements Refreshable, Validatable, TaskEditorHost,
		ExportPageSupport, StatefulObject, Lifecycle, ChangeEvent
{
	/**
	 * Display.getCurrent() returns null off the UI thread, so the tab must be created on the UI
	 * thread or this initializer throws.
	 */
	final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);

	/**
	 * One row limit shared by the raw preview, type inference, type-match counting and the output
	 * preview, so all of them look at the same first records.
	 */
	private static final int PREVIEW_ROWS = 100;

	/**
	 * Caps only the columns created in the preview table; the header list kept in
	 * csvOptions.csvHeaders still holds every column.
	 */
	private static final int MAX_PREVIEW_COLUMNS = 50;

	protected ResizableSashForm sashForm;
	protected Composite importOptionsPane;
	private ScrolledComposite scrollArea;
	private Composite optionsContent;

	/**
	 * Set once markDirty has appended the asterisk to the tab title; cleared after a save and at
	 * the end of each constructor so that the initial setup does not count as an edit.
	 */
	private boolean unsavedChanges;
	private TabHolder tabWrapper;

	/**
	 * Task panel model built in buildMainLayout; it supplies the task name and id that
	 * collectState saves and that the run handler passes to runImport.
	 */
	private TaskEditorController jobSelector;

	ConflictPolicy insertionMode;
	CsvOptions csvOptions;
	/**
	 * Null whenever the current source could not be opened, which makes refresh clear the preview,
	 * mapping and output panes instead of loading them.
	 */
	private CsvDocumentImporter csvReader;
	/**
	 * Holds the source that last opened successfully; applySource sets it to null on failure, and
	 * collectProblems and openMaskingEditor treat null as no source.
	 */
	ExportUnit csvSource;

	private Button fileRadio;
	private Button clipboardRadio;
	private TextFieldHolder filePathField;

	Combo delimiterCombo;
	Text otherDelimiterText;
	private Text textQualifierText;
	private Spinner skipLinesSpinner;
	private Button headerCheckbox;

	// preview pane: preview original data to be imported into a preview table
	private Composite previewComposite;
	private Label previewLabel;
	private TableViewer previewViewer;

	// import options pane: import options such as how to deal with empty fields, etc.
	Combo insertionModeCombo;
	Combo emptyFieldsCombo;
	Combo trimCombo;
	Button
		escapeCheckbox,
		inferStructureCheckbox,
		detectArraysCheckbox;

	// target composite
	private DragAndDropComposite targetSelector;

	private Label importOptionsLabel;

	/**
	 * Copy of the column names taken from csvOptions.csvHeaders in prepareFieldMapping; inference
	 * and type-match counting size their work by it.
	 */
	List sourceFields;
	// mappedFields: pairs of (field name, column index) for columns with a non-empty header
	ArrayList mappedFields;

	private Composite fieldMappingPane;
	private ColumnView fieldMappingTable;

	PageSizeSettings outputPreview;
	private Composite outputPreviewPane;

	// suppressing refresh during constructor
	private boolean suppressRefresh = true;

	// used for the target
	Connection3 connection;
	String targetDatabase;
	String targetCollection;
	private NamedExportItem targetListener;

	/**
	 * A single final instance, so removeClosedListener in unsubscribeConnection removes the same
	 * object that subscribeConnection added.
	 */
	private final ConnectionClosedListener connectionListener = closedConnection -> onConnectionChanged();

	/**
	 * Travels with the import target: each constructor path registers this tab as a listener on
	 * it, and buildImportJob attaches it to the ImportTarget.
	 */
	DataMaskingUnit dataMasking;
	// Label showing how many fields are being masked
	Label maskedFieldsLabel;
	/**
	 * Set only after the masking editor has been opened once; refreshOutputPreview then uses the
	 * dialog's result as the preview filter.
	 */
	private MaskingEditorDialog maskingDialog;

	/**
	 * Its import units are replaced by one freshly built unit each time a task is created, and its
	 * id changes only when createTask is asked to save.
	 */
	private ImportJob importJob;

	// target connection id restored from saved task state
	private UUID targetConnectionId;

	private static final String TAB_NAME = "CSVImportTab";

	// partially initialized, the delegating constructors build the GUI
	private CsvImportTab(Composite parent, TabItem2 wrapper)
	{
		// Partial setup shared by all paths; the delegating constructors set the options and then
		// build the widgets.
		super(parent, SWT.NONE, null);

		tabWrapper = new TabHolder(wrapper);
		// Starts with no units so that the job already exists for collectState and for the restore
		// code before any unit is built.
		importJob = new ImportJob(Collections.emptyList());
	}

	public static CsvImportTab createWithTarget(Composite parent, TabItem2 wrapper, CsvImportTask task, Connection3 connection, String database,
	                                            String collection)
	{
		// The title is set before construction, because markDirty appends its asterisk to whatever
		// text the tab item already has.
		wrapper.setText("CSV Import");
		CsvImportTab tab = new CsvImportTab(parent, wrapper, task, connection, database, collection);
		tab.activate();
		return tab;
	}

	private CsvImportTab(Composite parent, TabItem2 wrapper, CsvImportTask task, Connection3 connection, String database,
	                     String collection)
	{
		this(parent, wrapper);

		// Defaults for a new import: overwrite on conflict, default CSV options, and an empty
		// masking unit with a blank database and collection.
		this.insertionMode   = ConflictPolicy.OVERWRITE_EXISTING;
		this.csvOptions      = new CsvOptions();
		this.dataMasking     = DataMaskingUnit.create(new DataMaskingJob(), "", "");

		// buildMainLayout must come after these assignments, because restoreSourceSelection and
		// the options panels read csvOptions and insertionMode into the controls.
		buildMainLayout(task);

		// setTarget runs while suppressRefresh still holds its initial true value, so its
		// markDirty call adds no asterisk. A null connection leaves the target unset, which the
		// restore constructor relies on.
		if (connection != null) {
			setTarget(connection, database, collection);
			// The masking unit gets the same database, collection and connection id, so its
			// configuration refers to the import target.
			dataMasking.setTarget(new ConnectionEntry(database, collection, connection.getId()));
		}

		bindDataMasking(this.dataMasking);

		this.unsavedChanges = false; // needs to be here so we don't add trailing *
		// From here on refresh is allowed. The refresh below is the first one that actually loads
		// the preview, because every earlier call returned at the suppressRefresh check.
		this.suppressRefresh = false;

		refresh();
	}

	public static CsvImportTab createFromImportJob(Composite parent, TabItem2 wrapper, CsvImportTask task, ImportJob importJob)
	{
		CsvImportTab tab = new CsvImportTab(parent, wrapper, task, importJob);
		tab.activate();
		return tab;
	}

	private CsvImportTab(Composite parent, TabItem2 wrapper, CsvImportTask task, ImportJob importJob)
	{
		this(parent, wrapper);

		this.importJob = importJob;

		// the unit of this job is a CSV import unit
		CsvImportUnit unit = (CsvImportUnit) importJob.getImportUnits().get(0);
		// The job must hold at least one unit, and its first unit must be a CsvImportUnit;
		// otherwise get(0) or the cast throws. Only that first unit is read.
		this.csvSource = unit.getSource();
		ImportTarget target = unit.getTarget();
		this.insertionMode = target.getInsertionMode();
		this.csvOptions = unit.getCsvOptions();
		// The masking unit comes from the job's target instead of being created, so masks stored
		// with the job show up in the editor.
		this.dataMasking       = unit.getTarget().getMaskingUnit();

		buildMainLayout(task);

		// The target connection is resolved asynchronously, so connection and the target names
		// stay unset until the callback runs. Refresh is suppressed inside the callback so that
		// setting the restored target adds no asterisk to the title.
		resolveAsync(target.getConnectionId(),
				resolvedConnection -> {
					suppressRefresh = true;
					setTarget((Connection3) resolvedConnection, unit.getTarget().getDatabase(), unit.getTarget().getCollection());
					suppressRefresh = false;
				},
				"target");

		bindDataMasking(this.dataMasking);
		// Shows the count for masks already present in the loaded job.
		updateMaskedCount(this.dataMasking);

		this.unsavedChanges = false; // needs to be here so we don't add trailing *
		this.suppressRefresh = false;

		refresh();
	}

	/**
	 * <p>Restores this tab from saved task state</p>
	 *
	 * @param state task state
	 * @param keyValues parent composite and tab item
	 */
	CsvImportTab(TaskState state, KeyValues keyValues)
	{
		// Delegates with a null connection, so the chained constructor builds the widgets, skips
		// setTarget and runs one refresh with default options before the saved values below are
		// applied. The parent composite and the tab item must be stored under the keys parent and
		// tabItem.
		this((Composite) keyValues.get("parent"),
				(TabItem2) keyValues.get("tabItem"),
				(CsvImportTask) TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"),
						(String) state.get("taskName")), null,
				(String) state.get("targetDatabase"),
				(String) state.get("targetCollection"));

		// important: do NOT allow refresh until the data (e.g. target) has been
		// fully restored.
		this.suppressRefresh = true;

		captureControls();

		// init import job
		if (state.get("importJobId") != null)
			importJob.setJobId((UUID) state.get("importJobId"));
		else
			importJob.setJobId(UUID.randomUUID());

		// The order matters: the saved source, insertion mode and CSV options replace the defaults
		// first, and restoreFileOptions then selects the file or clipboard source against those
		// options.
		restoreSourceState(state);
		// Used by buildImportJob and by the target chooser while the connection object itself is
		// still unresolved.
		this.targetConnectionId = (UUID) state.get("targetConnectionId");
		restoreFileOptions(state);
		restoreMaskingState(state);
		// The saved flag overrides the false value set by the chained constructor, so a tab closed
		// with unsaved edits reopens as unsaved.
		restoreUnsavedFlag(state);

		Task task = TaskManager.getInstance().getOrFindTask((UUID) state.get("taskId"),
				(String) state.get("taskName"));

		// The tab is registered under its task's id only when the saved task id or name still
		// resolves to a task.
		if (task != null) {
			OpenTabManager.getInstance().registerTab(this, task.getId());
		}

		// Refresh is enabled again before the target is resolved; the callback suppresses it once
		// more, only around setTarget.
		this.suppressRefresh = false;

		// resolve the previously-set target connection
		withConnectionNamed(state,
				resolvedConnection -> {
					suppressRefresh = true;
					setTarget((Connection3) resolvedConnection,
							resolveTargetDatabase(state),
							resolveTargetCollection(state));
					suppressRefresh = false;
				},
				"target");

		// refresh once the restored tab is set up
		this.deferRunnable(this::refresh);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean allowsSaveAs()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean allowsDuplicate()
	{
		return false;
	}

	@Override
	public void execute()
	{
		// Executing this command only marks the tab as modified; it starts no import.
		markDirty();
	}

	/**
	 * Marks the tab as having unsaved changes.
	 * This will add an asterisk (*) to the tab title unless refresh is suppressed.
	 */
	final void markDirty()
	{
		// The asterisk is appended at most once per dirty period, because unsavedChanges stays
		// true until a save clears it. While refresh is suppressed, no asterisk is added and the
		// flag stays false.
		TabItem2 tabItem = tabWrapper.getTabItem();
		if (!unsavedChanges && !suppressRefresh) {
			unsavedChanges = true;
			tabItem.setText(tabItem.getText() + "*");
		}

		// saveOwnState runs on every call, suppressed ones included, so the stored tab state
		// follows each change even when the title does not.
		saveOwnState();
	}

	private void buildMainLayout(@Nullable CsvImportTask task)
	{
		setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		setLayout(GridLayoutBuilder.withoutMargins().margins(8, 8, 0, 8).build());

		// taskPanel
		UUID         jobId   = task != null ? task.getId() : null;
		String       taskName = task != null ? task.getName() : null;
		final UUID[] taskId  = {task != null ? task.getParentId() : null};
		// Wires the task panel to this tab: collectProblems supplies the validation messages,
		// createTask builds the task to save, the result handler runs after a save, and the run
		// handler starts an import.
		jobSelector = new TaskOptionsBuilder()
				.setTaskId(jobId)
				.setTaskName(taskName)
				.setParentId(taskId[0])
				.setTaskType(TaskType.CSV_IMPORT)
				.setProblemsSupplier(this::collectProblems)
				.setShell(getShell())
				.setTaskFactory((name, replace) -> createTask(name, replace))
				.setResultHandler(
						savedTask -> {
							// After a save the tab takes the saved task's name, which drops any
							// asterisk, and is registered under the new task id. The tab item may
							// already be disposed if the tab was closed in the meantime.
							TabItem2 tabItem = tabWrapper.getTabItem();
							if (!SwtUtils.isWidgetDisposedOrNull(tabItem)) {
								tabItem.setText(savedTask.getName());
							}

							unsavedChanges = false;
							OpenTabManager.getInstance().registerTab(this, savedTask.getId());
							saveOwnState();
						})
				.setRunHandler(
						() -> {
							// Three gates come before a run: the user's confirmation for one
							// import, the feature check for CSV import, and a live target
							// connection.
							if (! ConfirmDialogs.confirmImport(getShell(), 1, JobMode.JOB_EXECUTION)) {
								return;
							}

							if (! AppInfo.checkFeature(getShell(), AppFeature.IMPORT_FROM_CSV)) {
								return;
							}

							// A target connection that is no longer connected is reopened by id
							// first, and the import then starts from the callback with the new
							// connection object. With no connection at all, the import runs
							// directly.
							if (this.connection != null && ! this.connection.isConnected()) {
								resolveAsync(this.connection.getId(),
										resolvedConnection -> {
											suppressRefresh = true;

											// Database and collection come from the tab's current
											// target fields, so the user's choice is reapplied.
											setTarget((Connection3) resolvedConnection, this.targetDatabase, this.targetCollection);

											suppressRefresh = false;

											runImport(jobSelector.getTaskName());
										},
										"target");
							}
							else {
								runImport(jobSelector.getTaskName());
							}
						})
				.setConfirmSupplier(() -> this.unsavedChanges)
				.setCloseHandler(this::close)
				.setTabHolder(tabWrapper)
				.build();

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		composite.setLayout(GridLayoutBuilder.withoutSpacing().spacing(0, 5).build());

		TaskPanelBuilder taskBuilder = new TaskPanelBuilder();
		taskBuilder.hideCancel().build(composite, 0, jobSelector);

		TabFolder2 tabFolder = new TabFolder2(this, true);
		tabFolder.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		// assembling everything together
		tabFolder.addTab("Source options", createSourceOptions(tabFolder));
		// Both tabs must exist before the calls below, because applySource enables or disables
		// controls in the target tab and refresh reads its checkboxes.
		tabFolder.addTab("Target options", createOptionsPane(tabFolder));

		// apply the current source and CSV options to the controls
		restoreSourceSelection();

		// load CSV preview and data import pane
		applySource(this.csvSource, false);
	}

	private void runImport(String taskName)
	{
		// false keeps the current job id, so running an import does not change the id that a later
		// save works with.
		ImportJob job = createTask(taskName, false).getImportJob();

		DataMaskingUtils.showImportLimitDialog(getShell(), job.getImportUnits());
		AppWindow.getInstance().runImportJob(job, false);
	}

	private CsvImportTask createTask(String name, boolean saveState)
	{
		// set the current unit on the job before creating the task
		importJob.setImportUnits(Collections.singletonList(buildImportJob()));

		// A true saveState gives the job a new id before the task is built; runImport passes
		// false.
		if (saveState) {
			importJob.regenerateJobId();
		}

		// The task is built from importJob.copy() rather than from the tab's own job object.
		return new CsvImportTask(name, importJob.copy());
	}

	/**
	 * Builds one import unit from the tab's current fields: connection id, database, collection,
	 * insertion mode and masking unit, plus the source, which is null when no source is open, and
	 * the CSV options.
	 */
	final ImportUnit buildImportJob()
	{
		// without a connection, fall back to the restored connection id
		UUID connectionId = this.connection == null
				? targetConnectionId
				: this.connection.getId();

		return new CsvImportUnit(
				new ImportTarget(connectionId, this.targetDatabase, this.targetCollection, this.insertionMode)
						.withMaskingUnit(dataMasking), csvSource, csvOptions);
	}

	private Composite createSourceOptions(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.withoutSpacing().build());
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		Label importSourceLabel = new Label(composite, SWT.NONE);
		importSourceLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(5, 5).build());
		importSourceLabel.setText("Import source");
		importSourceLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		createSourceControls(composite);
		createPreviewPanel(composite);

		return composite;
	}

	/**
	 * Switching to the clipboard clears the header overrides, because the new source can bring
	 * different columns, and then takes the clipboard's current content through the display.
	 */
	final void selectClipboardSource()
	{
		fileRadio.setSelection(false);
		clipboardRadio.setSelection(true);
		SwtUtils.setEnabledRecursive(filePathField, false);
		csvOptions.overwriteHeaders = null;
		setSource(ClipboardContentSource.fromDisplay(getDisplay()));
	}

	/**
	 * Restore passes reset as false so that header renames from the saved options survive; a click
	 * on the radio passes true. A path that fails validation is replaced by an empty path.
	 */
	final void selectFileSource(boolean reset)
	{
		fileRadio.setSelection(true);
		clipboardRadio.setSelection(false);
		SwtUtils.setEnabledRecursive(filePathField, true);

		if (reset) {
			csvOptions.overwriteHeaders = null;
		}

		// use the entered path if it is valid, otherwise an empty path
		String path = NameValidator.isValidPath(filePathField.getValue())
				? filePathField.getValue()
				: "";

		setSource(FileContentSource.fromPathString(path));
	}

	/**
	 * Set source
	 *
	 * @param unit The csv source unit.
	 */
	private void setSource(ExportUnit unit)
	{
		applySource(unit, true);

		// Propagate the new source (file/clipboard) to the data masking unit.
		if (! this.suppressRefresh) {
			// Skipped while refresh is suppressed, so source changes made during construction or
			// restore do not reach the masking unit's listeners as edits.
			this.dataMasking.fireChange();
		}
	}

	/**
	 * Restore source from file or clipboard
	 *
	 * @param unit          The source from file or clipboard
	 * @param mustBeRefresh Whether the tab is refreshed after the source has been opened.
	 */
	private void applySource(ExportUnit unit, boolean mustBeRefresh)
	{
		// On success the panes are enabled and csvSource is replaced only after the refresh. On
		// failure csvReader is cleared first, so the refresh empties the preview, mapping and
		// output panes. A null unit takes the failure path.
		if (unit != null && this.openCsvReader(unit)) {
			if (mustBeRefresh) {
				refresh();
			}

			// set enable for preview and fieldMapping Table.
			SwtUtils.setEnabledRecursive(previewComposite, true);
			enableCsvControls();
			SwtUtils.setEnabledRecursive(fieldMappingPane, true);

			csvSource = unit;
		}
		else {
			csvReader = null;
			if (mustBeRefresh)
				refresh();

			// set disable for preview and fieldMapping Table.
			SwtUtils.setEnabledRecursive(previewComposite, false);
			disableCsvControls();
			SwtUtils.setEnabledRecursive(fieldMappingPane, false);

			csvSource = null;
		}
	}

	private void createSourceControls(Composite parent)
	{
		Composite sourceOptions = new Composite(parent, SWT.NONE);
		sourceOptions.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		sourceOptions.setLayout(GridLayoutBuilder.withoutMargins().spacing(8, 8).columns(3).build());

		clipboardRadio = new Button(sourceOptions, SWT.RADIO);

		if (Platform2.isLinux()) {
			clipboardRadio.setText("Clipboard   ");
		}
		else {
			clipboardRadio.setText("Clipboard");
		}
		clipboardRadio.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).build());

		fileRadio = new Button(sourceOptions, SWT.RADIO);
		fileRadio.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).alignment(SWT.FILL, SWT.CENTER).build());

		if (Platform2.isLinux()) {
			fileRadio.setText("File   ");
		}
		else {
			fileRadio.setText("File");
		}

		Composite fileComposite = new Composite(sourceOptions, SWT.NONE);
		fileComposite.setLayout(GridLayoutBuilder.withoutMargins().build());
		fileComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// Runs on each path change. The header overrides are cleared except while refresh is
		// suppressed, so a restored path keeps its saved renames. A blank or invalid path gives a
		// null source, which disables the preview and mapping panes.
		filePathField = TextFieldHolder
				.create(fileComposite,
						s -> {
							if (! this.suppressRefresh) {
								csvOptions.overwriteHeaders = null;
							}

							String value    = s.trim();
							ExportUnit unit = StringUtils.isNotBlank(value) && NameValidator.isValidPath(value)
									? FileContentSource.fromPathString(value)
									: null;
							setSource(unit);
							saveOwnState();
						},
						this::chooseCsvFile)
				.readOnly(false).build();
		filePathField.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).hint(450, -1).build());
		filePathField.setBrowseText("Select file");

		// The path field starts disabled; selecting the file source enables it.
		SwtUtils.setEnabledRecursive(filePathField, false);

		clipboardRadio.addSelectionListener(new ResetSelectionListener(this));
		fileRadio.addSelectionListener(new ToggleSelectionListener(this));

		// CSV options separator
		SwtUtils.createSeparator(parent);

		Label csvOptionsLabel = new Label(parent, SWT.NONE);
		csvOptionsLabel.setLayoutData(LayoutDataBuilder.createDefault().indent(5, 8).grab(true, false).build());
		csvOptionsLabel.setText("CSV options");
		csvOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// ===== CSV Options Section =====

		Composite csvOptionsContainer = new Composite(parent, SWT.NONE);
		csvOptionsContainer.setLayout(GridLayoutBuilder.withoutMargins().columns(3).spacing(8, 8).build());
		csvOptionsContainer.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());

		/* ===== DELIMITER SECTION ===== */
		Composite delimiterSection = new Composite(csvOptionsContainer, SWT.NONE);
		delimiterSection.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).equalWidthColumns(false).spacing(0, 0).margins(0, 15, 0, 0).build());
		delimiterSection.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());

		new Label(delimiterSection, SWT.NONE).setText("Delimiter:");
		// Six fixed delimiters followed by Other; restoreSourceSelection and collectProblems find
		// the Other entry by its exact text.
		delimiterCombo = (Combo) WidgetFactory2.readOnlyComboFactory.createWidget(delimiterSection);
		CsvDelimiter[] delims = new CsvDelimiter[] {
				CsvDelimiter.COMMA,
				CsvDelimiter.SEMICOLON,
				CsvDelimiter.TAB,
				CsvDelimiter.SPACE,
				CsvDelimiter.DOT,
				CsvDelimiter.AMPERSAND
		};
		for (CsvDelimiter del : delims) {
			delimiterCombo.add(del.getDescription());
		}
		delimiterCombo.add("Other");
		delimiterCombo.addSelectionListener(new DelimiterSelectionListener(this));
		bindControl(delimiterCombo, "delimitersCombo");

		new Label(delimiterSection, SWT.NONE).setText("Other:");
		otherDelimiterText = (Text) WidgetFactory2.textFactory.createWidget(delimiterSection);
		otherDelimiterText.setLayoutData(LayoutDataBuilder.createDefault().hint(30, -1).build());
		// One character at most, since only the first character becomes the delimiter.
		otherDelimiterText.setTextLimit(1);
		otherDelimiterText.addModifyListener(event -> {
			Text t = (Text) event.widget;
			// An emptied field keeps the previous delimiter. A new character replaces it, clears
			// the header overrides because the columns will split differently, and refreshes;
			// markDirty runs either way.
			if (! t.getText().isEmpty()) {
				csvOptions.delimiter = t.getText().charAt(0);
				csvOptions.overwriteHeaders = null;
				refresh();
			}

			markDirty();
		});

		/* ===== VERTICAL SEPARATOR ===== */
		SwtUtils.createVerticalSeparator(csvOptionsContainer,
				LayoutDataBuilder.create().span(1, 2).alignment(SWT.CENTER, SWT.CENTER).grab(false, false).build());

		/* ===== LINES TO SKIP SECTION ===== */
		Composite linesToSkipSection = new Composite(csvOptionsContainer, SWT.NONE);
		linesToSkipSection.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(4).equalWidthColumns(false).spacing(0, 0).margins(15, 0, 0, 0).build());
		linesToSkipSection.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());

		new Label(linesToSkipSection, SWT.NONE).setText("Skip first <n> lines :");

		skipLinesSpinner = new Spinner(linesToSkipSection, SWT.BORDER);
		skipLinesSpinner.setMinimum(0);
		skipLinesSpinner.setMaximum(1000);
		skipLinesSpinner.setIncrement(1);
		skipLinesSpinner.setPageIncrement(10);
		// Parses the spinner text itself, falls back to 0 on non-numeric text, and clamps to the 0
		// to 1000 range. Typing 1500 stores 1000, and a clamped value is written back to the
		// spinner before csvOptions.skipLines is set.
		skipLinesSpinner.addModifyListener(event -> {
			int j;
			try {
				j = Integer.parseInt(skipLinesSpinner.getText());
			}
			catch (NumberFormatException nfe) {
				j = 0;
				skipLinesSpinner.setSelection(j);
			}

			if (j > skipLinesSpinner.getMaximum()) {
				j = skipLinesSpinner.getMaximum();
				skipLinesSpinner.setSelection(j);
			}
			else if (j < skipLinesSpinner.getMinimum()) {
				j = skipLinesSpinner.getMinimum();
				skipLinesSpinner.setSelection(j);
			}

			csvOptions.skipLines = j;
			markDirty();
			refresh();
		});

		SwtUtils
				.addHelpIcon(linesToSkipSection,
						"Skips the first <n> lines from the beginning of the file.\nUsually this is set if the file contains a preamble or leading comments.",
						200)
				.setEnabled(true);

		// text qualifier
		Composite textQualifierSection = new Composite(csvOptionsContainer, SWT.NONE);
		textQualifierSection.setLayout(FormLayouts.createGridLayout(3));
		textQualifierSection.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());

		new Label(textQualifierSection, SWT.NONE).setText("Text qualifier:");
		textQualifierText = (Text) WidgetFactory2.textFactory.createWidget(textQualifierSection);
		GridData gd_textQualifierText_1 = LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build();
		gd_textQualifierText_1.widthHint = 100;
		textQualifierText.setLayoutData(gd_textQualifierText_1);
		textQualifierText.addModifyListener(event -> {
			// An empty qualifier resets the encapsulator to a double quote without refreshing. A
			// new first character replaces it and refreshes only when it differs, so retyping the
			// same quote does not reload the preview.
			if (textQualifierText.getText().length() == 0) {
				csvOptions.encapsulator = '"';
			}
			else {
				char c = textQualifierText.getText().charAt(0);
				if (c != csvOptions.encapsulator.charValue()) {
					csvOptions.encapsulator = c;
					refresh();
				}
			}
			markDirty();
		});
		SwtUtils
				.addHelpIcon(textQualifierSection, "All symbols between the text qualifiers will be parsed as one field.", 200)
				.setEnabled(true);

		// header option
		Composite headerContainer = new Composite(csvOptionsContainer, SWT.NONE);
		headerContainer.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
		headerContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).equalWidthColumns(false).spacing(0, 0).margins(15, 0, 0, 0).build());

		headerCheckbox = new Button(headerContainer, SWT.CHECK);
		headerCheckbox.setText("File contains header with field names " + (Platform2.isLinux() ? "  " : ""));
		headerCheckbox.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
		headerCheckbox.addSelectionListener(new RefreshListener(this));
		bindControl(headerCheckbox, "withHeader");

		SwtUtils
				.addHelpIcon(headerContainer,
						"If the file does not have a header, field names will be generated as field_0, field_1, field_2, etc.",
						200)
				.setEnabled(true);

		SwtUtils.createSeparator(parent);
	}

	/**
	 * The checkbox is phrased positively while the option is negative: a checked box means
	 * noHeader is false.
	 */
	final void updateHeaderOption()
	{
		csvOptions.noHeader = !headerCheckbox.getSelection();
		markDirty();
		refresh();
	}

	private void restoreSourceSelection()
	{
		// A file source whose path no longer opens still gets its path and the file radio after
		// the error message, so the user can correct the path.
		if (csvSource != null) {
			if (this.csvSource instanceof ClipboardContentSource) {
				this.selectClipboardSource();
			}
			else if (this.csvSource instanceof FileContentSource) {
				if (!openCsvPath(((FileContentSource) this.csvSource).getPath().toString()))
					MessageDialogs.showError(this.getShell(), "File Not Found",
							"The selected CSV file no longer exists.\nPlease select a different CSV file.");
				clipboardRadio.setSelection(false);
				fileRadio.setSelection(true);
				filePathField.setValue(((FileContentSource) this.csvSource).getPath().toString());
				SwtUtils.setEnabledRecursive(filePathField, true);
			}
		}

		// init settings
		String delim = "";
		// Looks up the current delimiter among all CsvDelimiter values. A character with no entry
		// selects Other and goes into the Other field; a matching entry is selected by its
		// description.
		for (CsvDelimiter d : CsvDelimiter.values()) {
			if (d.getDelimiter() == csvOptions.delimiter) {
				delim = d.getDescription();
				break;
			}
		}

		if (delim.isEmpty()) {
			delimiterCombo.select(delimiterCombo.indexOf("Other"));
			otherDelimiterText.setText(csvOptions.delimiter + "");
		}
		else {
			delimiterCombo.select(delimiterCombo.indexOf(delim));
		}
		// setText on these fields fires their modify listeners; during construction the refresh
		// they trigger returns early because suppressRefresh is still true.
		textQualifierText.setText(csvOptions.encapsulator + "");
		skipLinesSpinner.setSelection(csvOptions.skipLines);
		headerCheckbox.setSelection(!csvOptions.noHeader);
	}

	private void createPreviewPanel(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		composite.setLayout(GridLayoutBuilder.withoutMargins().margins(0, 0, 5, 0).build());

		previewLabel = new Label(composite, SWT.NONE);
		previewLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).indent(5, 10).build());
		previewLabel.setText("Import source preview (first <n> rows)");

		previewComposite = new Composite(composite, SWT.NONE);
		previewComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		previewComposite.setLayout(GridLayoutBuilder.withoutMargins().build());

		Table table = (Table) WidgetFactory2.tableFactory.createWidget(previewComposite);

		previewViewer = new TableViewer(table);
		previewViewer.getControl().setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
	}

	/**
	 * Rebuilds every pane from the current reader and options. With no reader it empties the
	 * preview, the mapping table and the output preview; otherwise the steps below must keep their
	 * order, because each one reads what the one before it stored.
	 */
	public void refresh()
	{
		if (this.suppressRefresh) {
			return;
		}

		// push inference choice always so the next load respects the checkbox
		csvOptions.noNestedFields = inferStructureCheckbox.getSelection();

		int maxRows = PREVIEW_ROWS;

		// Shows the row limit with no column count first; loadPreview replaces it with the real
		// row and column counts.
		updatePreviewLabel(maxRows, 0);

		try {
			if (csvReader == null) {
				clearPreview();
				resetFieldMapping();
				clearOutputPreview();
			}
			else {
				// loadPreview fills csvOptions.csvHeaders, and prepareFieldMapping then derives
				// sourceFields and mappedFields from those headers.
				loadPreview();

				prepareFieldMapping();

				// infer column types once the source columns are known
				inferColumnTypes();

				// The mapping table reads conversionTypes, so it must follow inference; the output
				// preview uses mappedFields and runs last.
				populateFieldMapping();

				refreshOutputPreview();
			}
		}
		catch (IOException e) {
			// error reading, display error
			Logger.error(e);
			// A read error is logged and shown; the panes stay as far as the failed step got.
			MessageDialogs.showError(getShell(), "Error", e);
		}
	}

	/**
	 * Example: 100 rows with 60 columns give the text limited to 50 columns; exactly 50 columns
	 * does not exceed the cap and gives the plain text.
	 */
	private void updatePreviewLabel(int previewRows, int columns) {
		if (columns > MAX_PREVIEW_COLUMNS) {
			previewLabel.setText(
					String.format("Import source preview (first %d rows, limited to %d columns)",
							previewRows, MAX_PREVIEW_COLUMNS));
		} else {
			previewLabel.setText(String.format("Import source preview (first %d rows)", previewRows));
		}
	}

	private void clearPreview()
	{
		Table table = previewViewer.getTable();

		// Redraw is switched off while columns are disposed one by one from the front, and the
		// finally block switches it back on even if disposing fails.
		table.setRedraw(false);
		try {
			while (table.getColumnCount() > 0) {
				table.getColumns()[0].dispose();
			}
			table.removeAll();

			updatePreviewLabel(0,0);
		}
		finally {
			table.setRedraw(true);
		}
	}

	private void loadPreview()
	{
		if (csvReader == null) {
			return;
		}

		Table previewTable = previewViewer.getTable();
		try {
			// needs to be refreshed
			this.csvOptions.csvHeaders = null;

			// Every read pass in this class begins with a reset of the reader: here and in
			// prepareFieldMapping, inferColumnTypes, countTypeMatches and refreshOutputPreview.
			csvReader.reset();
			List<List<String>> rows;

			try {
				// If parsing throws, the reader is told to reread raw lines and keeps the error,
				// and the read is repeated; the warning below then tells the user that each row
				// becomes one column.
				rows = csvReader.readRecordsAsLists(PREVIEW_ROWS);
			}
			catch (RuntimeException e) {
				// fallback: row of Strings
				csvReader.rereadRawLines();
				csvReader.setError(e);

				rows = csvReader.readRecordsAsLists(PREVIEW_ROWS);
			}

			if (csvReader.isRawMode()) {
				Logger.debug(csvReader.getError().getMessage());

				MessageDialogs.showWarning(getShell(), "Parse Error", "Every row will be parsed as one column.",
						csvReader.getError());
			}

			List<String> fields = csvReader.getHeaders();
			int totalColumnCount = fields.size();
			updatePreviewLabel(rows.size(), totalColumnCount);

			previewTable.setRedraw(false);

			while (previewTable.getColumnCount() > 0) {
				previewTable.getColumns()[0].dispose();
			}

			TableColumnLayout layout = new TableColumnLayout();
			previewTable.removeAll();

			// The limit check comes after each column is created, so creation stops once the table
			// holds 50 columns.
			for (String field : fields) {
				TableColumn c = new TableColumn(previewTable, SWT.NONE);
				c.setText(field);

				layout.setColumnData(c, new ColumnWeightData(1));

				if (previewTable.getColumnCount() >= MAX_PREVIEW_COLUMNS) {
					break;
				}
			}

			for (List<String> row : rows) {
				TableItem item = new TableItem(previewTable, SWT.NONE);

				// Rows wider than the header list add columns. Example with 3 names and a 5-value
				// row: positions 3 and 4 get Field_3 and Field_4 when noHeader is set, and empty
				// names otherwise, which splitEmptyHeaders treats as columns without a header.
				for (int j = 0; j < row.size(); j++) {
					// create (new) columns as necessary
					if (j >= previewTable.getColumnCount()) {
						String name = csvOptions.noHeader
								? "Field_" + j
								: "";

						// The name is added to the header list itself, so csvOptions.csvHeaders
						// covers every column seen in the preview rows, not only those in the
						// header.
						fields.add(name);

						if (previewTable.getColumnCount() < MAX_PREVIEW_COLUMNS) {
							TableColumn c = new TableColumn(previewTable, SWT.NONE);
							c.setText(name);

							layout.setColumnData(c, new ColumnWeightData(1));
						}
					}

					item.setText(j, row.get(j).replaceAll("\r", "").replaceAll("\n", ""));
				}
			}

			// Columns are packed to their content only after all rows are in.
			for (int i = 0; i < previewTable.getColumnCount(); i++) {
				TableColumn d = previewTable.getColumn(i);
				d.pack();
			}

			previewTable.setHeaderVisible(true);

			// grid lines on Windows unless the dark theme is active
			if (Platform2.isWindows()) {
				if (!ThemeSettings.instance.isDarkTheme()) {
					previewTable.setLinesVisible(true);
				}
			}

			// A TableColumnLayout must sit on the composite that holds the table, or the equal
			// column weights have no effect.
			previewComposite.setLayout(layout);

			// Reached only after a successful read; on an IOException csvHeaders stays null from
			// the start of this method, and prepareFieldMapping then returns early.
			csvOptions.csvHeaders = fields;
		}
		catch (IOException e) {
			Logger.error(e);
		}
		finally {
			previewTable.setRedraw(true);
			// The reader is closed after the preview even on error; the later passes reset it
			// before reading.
			csvReader.close();
		}
	}

	private Composite createOptionsPane(Composite composite)
	{
		Composite panel = new Composite(composite, SWT.NONE);
		panel.setLayout(GridLayoutBuilder.withoutMargins().build());
		panel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		this.sashForm = new ResizableSashForm(panel, SWT.VERTICAL);
		this.sashForm.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		// The scrolled area is the sash's first child and holds the target, CSV option, import
		// option and masking panels.
		this.scrollArea   = new ScrolledComposite(this.sashForm, SWT.V_SCROLL);
		Composite scrollContainer = this.scrollArea;

		scrollContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(0, 0, 0, 0).marginSize(0, 0).spacing(0, 0).build());

		scrollContainer.setLayoutData(LayoutDataBuilder.create()
				.grab(true, false)
				.alignment(SWT.FILL, SWT.TOP) // top align
				.minimumSize(this.sashForm.getSashWidth(), 600)
				.build());

		this.scrollArea.setExpandHorizontal(true);
		this.scrollArea.setExpandVertical(true);

		Composite wrapper = new Composite(this.scrollArea, SWT.NONE);
		wrapper.setLayout(GridLayoutBuilder.withoutSpacing().spacing(5, 5).build());
		wrapper.setLayoutData(LayoutDataBuilder.create().build());

		// Container for all options (scrollable)
		this.optionsContent = new Composite(wrapper, SWT.NONE);
		this.optionsContent.setLayout(GridLayoutBuilder.withoutSpacing().marginSize(0, 8).build());
		this.optionsContent.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.TOP).build());

		// Set scroll content
		this.scrollArea.setContent(wrapper);

		// Each resize recomputes the minimum scroll size from the content height.
		this.scrollArea.addListener(SWT.Resize, event -> updateScrollMinSize());

		// Panel 1: Target selection
		createTargetPanel(this.optionsContent);

		SwtUtils.createSeparator(this.optionsContent);

		// Panel 2: CSV options
		createCsvOptionsPanel(this.optionsContent);

		SwtUtils.createSeparator(this.optionsContent);

		// Panel 3: Import options
		this.importOptionsPane = new Composite(this.optionsContent, SWT.NONE);
		this.importOptionsPane.setLayout(GridLayoutBuilder.withoutSpacing().build());
		this.importOptionsPane.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
		createImportOptionsPane(this.importOptionsPane);

		SwtUtils.createSeparator(this.importOptionsPane);

		// Panel 3b: Data masking
		createMaskingPanel(this.importOptionsPane);

		// title of the output preview table
		createCollapsibleHeader(panel);

		// Runs once after the first layout, when optionsContent has a real height.
		SwtUtils.asyncExecIfAlive(this, this::updateScrollMinSize);

		this.createOutputPane(this.sashForm);
		// A 60/40 split between the options and the output pane; the preview then starts in its
		// collapsed layout.
		this.sashForm.setWeights(new int[]{60, 40});
		this.collapseOutputPreview();

		return panel;
	}

	/**
	 * The width follows the visible client area, so only vertical scrolling occurs; the height is
	 * the content height plus 20 pixels.
	 */
	public void updateScrollMinSize()
	{
		int width = this.scrollArea.getClientArea().width;
		this.scrollArea.setMinSize(width, this.optionsContent.getSize().y + 20);
	}

	/**
	 * Shows both sash children again and hides the separate header bar with a zero height hint;
	 * layout(true, true) applies the change to every descendant.
	 */
	protected void collapseOutputPreview()
	{
		// revert changes
		this.sashForm.setMaximizedControl(null);

		// resize upper composite
		((GridData) outputPreviewPane.getLayoutData()).heightHint = 0;
		this.outputPreviewPane.setVisible(false);

		// changes should be shown
		this.layout(true, true);
	}

	/**
	 * Maximizing the scroll area leaves only the options visible in the sash, and the header bar
	 * below the sash appears at its default height in place of the output pane.
	 */
	protected void expandOutputPreview()
	{
		this.sashForm.setMaximizedControl(this.scrollArea);

		((GridData) this.outputPreviewPane.getLayoutData()).heightHint = SWT.DEFAULT;
		this.outputPreviewPane.setVisible(true);

		// changes should be shown
		this.layout(true, true);
	}

	private void createMaskingPanel(Composite parent)
	{
		Composite maskingContainer = new Composite(parent, SWT.NONE);
		maskingContainer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		maskingContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 8).build());

		Label maskLabel = new Label(maskingContainer, SWT.NONE);
		maskLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		maskLabel.setText("Data masking");
		maskLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		this.maskedFieldsLabel = new Label(maskingContainer, SWT.NONE);
		this.maskedFieldsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		this.maskedFieldsLabel.setText("There are currently no masked fields");

		ToolBar maskToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(maskingContainer);
		maskToolBar.setLayout(GridLayoutBuilder.withoutMargins().spacing(0, 0).marginSize(10, 5).build());
		maskToolBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		ProEnabledToolItem tltmGeneratedWizard = new ProEnabledToolItem(this, maskToolBar, SWT.PUSH, maskingContainer);
		tltmGeneratedWizard.setImage(IconRegistry2.getIcon(GuiIcon.DataMasking));
		tltmGeneratedWizard.setText("Open field masking editor");
		tltmGeneratedWizard.addSelectionListener(new MaskingEditorListener(this));
		tltmGeneratedWizard.setEnabled(true);
	}

	/**
	 * Requires a source. When no mapping exists yet, refreshOutputPreview builds one synchronously
	 * before its background task starts, provided mapped fields and preview rows exist; otherwise
	 * the dialog gets the unit with a null mapping.
	 */
	final void openMaskingEditor()
	{
		if (this.csvSource == null) {
			MessageDialogs.showError(this.getShell(),
					"CSV Import - Data Masking",
					"Please select a CSV source first");
			return;
		}

		// build the masking configuration from the output preview when none exists yet
		if (this.dataMasking.getMapping() == null) {
			refreshOutputPreview();
		}

		this.maskingDialog = new MaskingEditorDialog(getShell(), this.dataMasking);
		// Cancel leaves the masked count as it was; the dialog stays stored, so later previews
		// still use its result.
		if (this.maskingDialog.open() != IDialogConstants.OK_ID)
			return;

		// Update masked fields count after OK
		updateMaskedCount(this.dataMasking);
	}

	private void createTargetPanel(Composite parent)
	{
		Composite targetComposite = new Composite(parent, SWT.NONE);
		targetComposite.setLayout(GridLayoutBuilder.withoutMargins().columns(2).equalWidthColumns(true).spacing(5, 5).build());
		targetComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		Label label = new Label(targetComposite, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(2, 1).build());
		label.setText("Target collection");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite selectorContainer = new Composite(targetComposite, SWT.NONE);
		selectorContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
		selectorContainer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(2, 1).build());

		this.targetListener = new ConnDbLabelProvider(this);
		// Every constructor calls buildMainLayout before any setTarget, so connection is null here
		// and the selector starts in select mode; setTarget switches the mode later.
		targetSelector = new DragAndDropComposite(
				selectorContainer,
				this.connection != null &&
				ConnectionManager2.getInstance().findConnection2(this.connection.getId()) != null
						? ChangeSourceAction.CHANGE_TARGET
						: ChangeSourceAction.SELECT_TARGET,
				// get label
				() -> {
					// The label reads connection name > database > collection and appears only
					// when all three are set.
					if (this.connection != null && this.targetDatabase != null && this.targetCollection != null) {
						StyledString styledString = new StyledString(this.connection.getSettings().getName());
						styledString.append(" > ")
								.append(Connection3.databaseLabel(this.connection, this.targetDatabase))
								.append(" > ")
								.append(Connection3.collectionLabel(
										this.connection,
										this.targetDatabase,
										this.targetCollection));
						return styledString;
					}
					return new StyledString("No target collection selected");
				},
				// select target
				() -> {
					// select target collection.
					CollectionChooserDialog chooserDialog = new CollectionChooserDialog(
							this.getShell(),
							null,
							new ExportTargetDatabase(
									this.targetConnectionId, this.targetDatabase,
									this.targetCollection),
							ExportRole.TARGET);
					// The dialog is preset with the restored connection id and the current
					// database and collection; cancelling leaves the target unchanged.
					chooserDialog.setTitle("Import target");
					if (chooserDialog.open() != Window.OK) {
						return;
					}

					ExportTarget result = chooserDialog.getTarget();

					// The chosen connection is looked up by id in the main window's registry and
					// becomes the new target together with the chosen names.
					setTarget(
							AppWindow.getInstance().getConnectionRegistry().connectById(
								result.getConnectionId(),
								false
							),
							result.getDatabaseName(),
							result.getCollectionName());
					targetSelector.setAction(ChangeSourceAction.CHANGE_TARGET);
				},
				// drag and drop
				nodes -> {
					// A drop must carry exactly one node; anything else is ignored silently, while
					// a single node that is not a collection shows an error.
					if (((List) nodes).size() != 1) {
						return;
					}
					TreeNode modelNode = (TreeNode) ((List) nodes).get(0);
					if (modelNode instanceof CollectionNode3) {
						CollectionNode3 collectionNode = (CollectionNode3) modelNode;
						setTarget(
								collectionNode.getConnection(),
								collectionNode.getDatabaseName(),
								modelNode.getName());
					}
					else {
						MessageDialogs.showError(
								this.getShell(),
								"Invalid Import Target",
								"Selected target must be a collection node");
					}
				});

		SwtUtils.asyncExecIfAlive(targetSelector, () -> targetSelector.setExportItem(this.targetListener));
	}

	private void createCsvOptionsPanel(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.withoutMargins().columns(2).equalWidthColumns(true).spacing(5, 8).build());
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		Label importOptionsLabel2 = new Label(composite, SWT.NONE);
		importOptionsLabel2.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(2, 1).build());
		importOptionsLabel2.setText("CSV options");
		importOptionsLabel2.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		Composite importOptionsPane2 = new Composite(composite, SWT.NONE);
		importOptionsPane2.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(3).build());
		importOptionsPane2.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		Label insertionModeLabel = new Label(importOptionsPane2, SWT.NONE);
		insertionModeLabel.setText("Insertion mode:");
		insertionModeCombo = (Combo) WidgetFactory2.readOnlyComboFactory.createWidget(importOptionsPane2);
		// Combo entries follow the order of ConflictPolicy.values(), each shown by its long
		// description.
		Stream.of(ConflictPolicy.values())
				.map(ConflictPolicy::toLongDescription)
				.forEach(insertionModeCombo::add);
		insertionModeCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		insertionModeCombo.select(insertionModeCombo.indexOf(insertionMode.toString()));
		insertionModeCombo.addSelectionListener(new CsvInsertionModeListener(this));
		bindControl(insertionModeCombo, "comboMode");

		SwtUtils.createVerticalSeparator(importOptionsPane2,
				LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.FILL).span(1, 4).build());

		Label emptyFieldsText = new Label(importOptionsPane2, SWT.NONE);
		emptyFieldsText.setText("Empty fields:");

		emptyFieldsCombo = (Combo) WidgetFactory2.readOnlyComboFactory.createWidget(importOptionsPane2);
		emptyFieldsCombo.setItems(new String[]{"Import as Null", "Import as empty string", "Exclude"});
		emptyFieldsCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// The three combo texts map one-to-one to the empty-field strategies, and indexOf finds
		// each one by its exact text.
		switch (csvOptions.emptyFieldStrategy) {
			case MAKE_NULL: {
				emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as Null"));
				break;
			}
			case MAKE_EMPTY_STRING: {
				emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Import as empty string"));
				break;
			}
			case EXCLUDE: {
				emptyFieldsCombo.select(emptyFieldsCombo.indexOf("Exclude"));
				break;
			}
		}
		emptyFieldsCombo.addSelectionListener(new EmptyFieldStrategyListener(this));
		bindControl(emptyFieldsCombo, "emptyFieldsCombo");

		Label trimSpaceText = new Label(importOptionsPane2, SWT.NONE);
		trimSpaceText.setText("Trim spaces:");

		trimCombo = (Combo) WidgetFactory2.readOnlyComboFactory.createWidget(importOptionsPane2);
		trimCombo.setItems(new String[]{"None", "Leading", "Trailing", "All"});
		trimCombo.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// Two booleans map to four entries: neither set gives None, trailing only gives Trailing,
		// leading only gives Leading, and both give All.
		if (!csvOptions.trimLeadingSpaces && !csvOptions.trimTrailingSpaces) {
			trimCombo.select(trimCombo.indexOf("None"));
		}
		else if (!csvOptions.trimLeadingSpaces) {
			trimCombo.select(trimCombo.indexOf("Trailing"));
		}
		else if (!csvOptions.trimTrailingSpaces) {
			trimCombo.select(trimCombo.indexOf("Leading"));
		}
		else {
			trimCombo.select(trimCombo.indexOf("All"));
		}

		trimCombo.addSelectionListener(new TrimModeListener(this));
		bindControl(trimCombo, "trimCombo");

		Composite composite2 = new Composite(composite, SWT.NONE);
		composite2.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		composite2.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		escapeCheckbox = new Button(composite2, SWT.CHECK);
		escapeCheckbox.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		escapeCheckbox.setText("Unescape control characters in strings (with \\)" + (Platform2.isLinux() ? "  " : ""));
		escapeCheckbox.setSelection(this.csvOptions.escapeControlChars);
		escapeCheckbox.addSelectionListener(new ReplaySelectionHandler(this));
		bindControl(escapeCheckbox, "optionEscapeControlCharacters");

		// The help text shows the delimiter set when the panel is built; a later delimiter change
		// does not update it.
		SwtUtils
				.addHelpIcon(composite2,
						"Control characters \\r, \\n, delimiter (" + csvOptions.delimiter + ") escape (\\) will be prepended with \\",
						200)
				.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());

		inferStructureCheckbox = new Button(composite2, SWT.CHECK);
		inferStructureCheckbox.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		inferStructureCheckbox.setText("Don't infer document structure" + (Platform2.isLinux() ? "  " : ""));
		inferStructureCheckbox.setSelection(this.csvOptions.noNestedFields);
		inferStructureCheckbox.addSelectionListener(new InferStructureListener(this));
		SwtUtils
				.addHelpIcon(composite2,
						"By default dots (.) in header names are interpreted as embedded documents. Choose this option to replace all dots with underscore (_) and make all documents flat.",
						200)
				.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
		bindControl(inferStructureCheckbox, "optionDoNotInferStructure");

		detectArraysCheckbox = new Button(composite2, SWT.CHECK);
		detectArraysCheckbox.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
		detectArraysCheckbox.setText("Don't detect arrays" + (Platform2.isLinux() ? "  " : ""));
		detectArraysCheckbox.setSelection(csvOptions.noArrays);
		detectArraysCheckbox.addSelectionListener(new DetectArraysListener(this));
		SwtUtils
				.addHelpIcon(composite2,
						"Header names such as arr.0 , arr.1, arr.2 etc. are detected as part of an array arr: [ ... ]. "
								+ "Choose this option to disable array detection.",
						400)
				.setLayoutData(LayoutDataBuilder.create().grab(false, true).build());
		bindControl(detectArraysCheckbox, "optionDoNotDetectArrays");

		// These options stay disabled until applySource opens a source.
		disableCsvControls();
	}

	/**
	 * Replaces the target in order: stop listening on the old connection, store the new connection
	 * and names, listen on it, update the selector label later on the UI queue, mark the tab
	 * dirty, then pick the selector mode. A null connection or name leaves the selector in select
	 * mode.
	 */
	private void setTarget(Connection3 connection, String database, String collection)
	{
		// stop listening on the previous connection
		unsubscribeConnection();
		setConnection(connection);

		this.connection = connection;
		this.targetDatabase = database;
		this.targetCollection = collection;

		subscribeConnection();
		SwtUtils.asyncExecIfAlive(targetSelector, () -> targetSelector.setExportItem(this.targetListener));

		markDirty();

		updateToolbarState();
		if (this.connection == null || this.targetDatabase == null || this.targetCollection == null) {
			this.targetSelector.setAction(ChangeSourceAction.SELECT_TARGET);
		}
		else {
			this.targetSelector.setAction(ChangeSourceAction.CHANGE_TARGET);
		}
	}

	private void subscribeConnection()
	{
		if (connection != null && connectionListener != null) {
			connection.addClosedListener(connectionListener);
		}
	}

	private void unsubscribeConnection()
	{
		if (connection != null && connectionListener != null) {
			connection.removeClosedListener(connectionListener);
		}
	}

	private void enableCsvControls()
	{
		this.insertionModeCombo.setEnabled(true);
		this.emptyFieldsCombo.setEnabled(true);
		this.trimCombo.setEnabled(true);
		this.escapeCheckbox.setEnabled(true);
		this.inferStructureCheckbox.setEnabled(true);
		this.detectArraysCheckbox.setEnabled(true);
	}

	/**
	 * Also called at the end of createCsvOptionsPanel, before any source exists.
	 */
	private void disableCsvControls()
	{
		this.insertionModeCombo.setEnabled(false);
		this.emptyFieldsCombo.setEnabled(false);
		this.trimCombo.setEnabled(false);
		this.escapeCheckbox.setEnabled(false);
		this.inferStructureCheckbox.setEnabled(false);
		this.detectArraysCheckbox.setEnabled(false);
	}

	// file chooser of the path field; also fills in missing target names from the file name
	private String chooseCsvFile()
	{
		// Returns null when the dialog is cancelled, without touching the target names.
		File file = (new FileOpenDialog(getShell(), "Select CSV file to import")
				.setFilters(FileFilter.CSV_FILES, FileFilter.ALL_FILES))
				.openFile();
		if (file == null) {
			return null;
		}

		String fileFullName = file.getAbsolutePath();

		Path filePath = Paths.get(fileFullName);
		// Takes the last path element and drops a .csv ending in any letter case.
		String fileName = filePath.getName(filePath.getNameCount() - 1).toString();
		if (fileName.toLowerCase().endsWith(".csv")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		// Only blank target names are filled. shop.orders.csv gives database shop and collection
		// orders; orders.csv in folder data gives database data and collection orders; a..csv
		// gives database a and collection a. (with its dot); a leading dot, as in .orders.csv,
		// takes the database from the folder.
		int dotIndex = fileName.indexOf('.');

		// auto-fill target database & collection names
		if (StringUtils.isBlank(targetDatabase)) {
			if (dotIndex > 0) {
				targetDatabase = fileName.substring(0, dotIndex);
			}
			else if (filePath.getNameCount() > 1) {
				targetDatabase = filePath.getName(filePath.getNameCount() - 2).toString();
			}
		}

		if (StringUtils.isBlank(targetCollection)) {
			if (dotIndex > 0 && dotIndex + 1 < fileName.length()) {
				targetCollection = fileName.substring(dotIndex + 1);
			}
			else {
				targetCollection = fileName;
			}
		}

		// Marks the tab dirty because the target names may have changed here without going through
		// setTarget.
		markDirty(); // target updated

		return fileFullName;
	}

	/**
	 * An IOException while opening clears the reader and returns false, which makes applySource
	 * disable the panes.
	 */
	private boolean openCsvReader(ExportUnit source)
	{
		try {
			this.csvReader = new CsvDocumentImporter(source, csvOptions);
			return true;
		}
		catch (IOException e) {
			Logger.debug("failed to read csv source", e);

			this.csvReader = null;
			return false;
		}
	}

	/**
	 * A path string that Paths.get rejects is handled like an unreadable file.
	 */
	private boolean openCsvPath(String path)
	{
		try {
			return this.openCsvReader(FileContentSource
					.fromPath(Paths.get(path)));
		}
		catch (InvalidPathException e) {
			Logger.debug("failed to read csv source with invalid path", e);
			return false;
		}
	}

	/**
	 * Derives the field mapping state from the cached headers. Per-column arrays are kept while
	 * their length matches the column count and rebuilt otherwise, so going from 3 to 4 columns
	 * resets every skip flag to false and every override to the plain header name.
	 */
	private void prepareFieldMapping() throws IOException
	{
		if (csvReader == null) {
			return;
		}

		this.csvReader.reset();

		// cached from above
		if (csvOptions.csvHeaders == null) {
			return;
		}

		// A new list, so later changes to csvHeaders do not affect sourceFields.
		this.sourceFields = new ArrayList<>(csvOptions.csvHeaders);

		// first time
		if (this.csvOptions.overwriteHeaders == null || this.csvOptions.overwriteHeaders.size() != this.sourceFields.size()) {
			// Assigns the same list object, so renameField's changes to overwriteHeaders also show
			// in sourceFields until the next refresh replaces it.
			this.csvOptions.overwriteHeaders = this.sourceFields;
		}

		if (this.csvOptions.skipFields == null || this.csvOptions.skipFields.length != this.sourceFields.size()) {
			this.csvOptions.skipFields = new Boolean[this.sourceFields.size()];
			Arrays.fill(this.csvOptions.skipFields, false);
		}

		if (this.csvOptions.ignoredFields == null || this.csvOptions.ignoredFields.length != this.csvOptions.csvHeaders.size()) {
			this.csvOptions.ignoredFields = new Boolean[this.sourceFields.size()];
			Arrays.fill(this.csvOptions.ignoredFields, false);
		}

		// split off the columns with empty headers
		Pair<ArrayList, Boolean[]> p = splitEmptyHeaders(csvReader.getHeaders());
		// With a null header list, the mappedFields and ignored flags from the previous refresh
		// stay in place.
		if (p != null) {
			this.mappedFields = p.getFirst();
			this.csvOptions.ignoredFields = p.getSecond();
		}

		// remaining fields will be ignored
		if (this.mappedFields.size() != csvOptions.csvHeaders.size()) {
			this.importOptionsLabel.setText("Import fields. Columns without currentTaskName ignored.");
		}
	}

	/**
	 * @param headers column names
	 * @return p.getFirst -> pairs of (name, index) of named columns, p.getSecond -> flags of empty fields
	 */
	private Pair splitEmptyHeaders(List headers)
	{
		// Example: headers id, empty, name give the pairs (id, 0) and (name, 2) and the flags
		// false, true, false, so table row 1 maps to source column 2.
		if (headers == null) {
			return null;
		}

		ArrayList list = new ArrayList();
		Boolean[] flags = new Boolean[headers.size()];
		Arrays.fill(flags, false);

		for (int j = 0; j < headers.size(); j++) {
			if(((String)headers.get(j)).isEmpty()) {
				flags[j] = true;
			}
			else {
				list.add(new Pair(headers.get(j), j));
			}
		}

		return new Pair(list, flags);
	}

	/**
	 * The mapping table starts empty here and is replaced on each refresh.
	 */
	private void createImportOptionsPane(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).hint(-1, 175).build());
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 8).build());

		this.importOptionsLabel = new Label(composite, SWT.LEFT);
		this.importOptionsLabel.setText("Import options");
		this.importOptionsLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		this.importOptionsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// field mapping table
		this.fieldMappingPane = new Composite(composite, SWT.NONE);
		this.fieldMappingPane.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		this.fieldMappingPane.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		this.fieldMappingTable = createFieldMappingTable(this.fieldMappingPane, new ArrayList(), new ArrayList(),
				new BsonTypeMapping[0], new Boolean[0]);
	}

	/**
	 * Disposes the current table and puts an empty one in its place; used when no reader is
	 * available.
	 */
	private void resetFieldMapping()
	{
		if (this.fieldMappingTable != null) {
			this.fieldMappingTable.dispose();
		}

		this.fieldMappingTable = createFieldMappingTable(
				fieldMappingPane, Collections.emptyList(), Collections.emptyList(),
				new BsonTypeMapping[0], new Boolean[0]);
	}

	/**
	 * Table row j reads column k, the second value of mappedFields[j]. With the pairs (id, 0) and
	 * (name, 2), row 1 shows skipFields[2], conversionTypes[2] and overwriteHeaders[2]; columns
	 * with empty headers get no row.
	 */
	private void populateFieldMapping()
	{
		if (this.mappedFields == null) {
			return;
		}

		if (this.fieldMappingTable != null) {
			this.fieldMappingTable.dispose();
		}

		Boolean[] flags  = new Boolean[this.mappedFields.size()];
		BsonTypeMapping[] types = new BsonTypeMapping[this.mappedFields.size()];
		List oldNames  = new ArrayList();
		List newNames = new ArrayList();

		for (int j = 0; j < mappedFields.size(); j++) {
			Pair subPair = (Pair) mappedFields.get(j);
			int  k       = (int) subPair.getSecond();

			flags[j] = this.csvOptions.skipFields[k];
			types[j] = this.csvOptions.conversionTypes[k];

			oldNames.add((String) subPair.getFirst());
			newNames.add(this.csvOptions.overwriteHeaders.get(k));
		}

		this.fieldMappingTable = createFieldMappingTable(this.fieldMappingPane,
				oldNames, newNames, types, flags);
	}

	/**
	 * Counts how many of one column's first preview values parse as its chosen type, with empty
	 * values always counted as matches. Example: 100 rows with 5 empty and 3 unparsable values
	 * give (97, 3). Returns null when the type and field arrays differ in length, and skips rows
	 * too short for the column.
	 */
	final Pair countTypeMatches(int index) throws IOException
	{
		this.csvReader.reset();
		List rows = this.csvReader.readRecordsAsLists(PREVIEW_ROWS);
		// check only first 100 strings for every column, not the whole document
		if (this.csvOptions.conversionTypes == null || this.sourceFields == null
				|| this.csvOptions.conversionTypes.length != this.sourceFields.size())
		{
			return null;
		}

		int mathedOK = 0;
		int mathedFail = 0;

		for (Object row : rows) {
			List curRow = (List) row;
			if (index >= this.sourceFields.size() || index >= curRow.size()) {
				continue;
			}
			String fieldValue = (String) curRow.get(index);
			assert index < this.csvOptions.conversionTypes.length;
			BsonTypeMapping curTag = this.csvOptions.conversionTypes[index];

			Pair key = CsvImportUtils.parseValue(curTag, fieldValue);
			// not match data type only if data not empty
			if (!curTag.type.equals(key.getFirst()) && !fieldValue.isEmpty()) {
				mathedFail += 1;
			}
			else {
				mathedOK += 1;
			}
		}

		return new Pair(mathedOK, mathedFail);
	}

	/**
	 * Types are inferred only when no type array exists or its length no longer matches the
	 * columns; otherwise the chosen types are kept. The rows are transposed into one value list
	 * per column, and a row shorter than the column count adds nothing to the missing columns.
	 */
	private void inferColumnTypes() throws IOException {
		if (this.csvReader == null || this.sourceFields == null) {
			return;
		}

		this.csvReader.reset();
		List rows = this.csvReader.readRecordsAsLists(PREVIEW_ROWS);

		boolean fresh = this.csvOptions.conversionTypes == null
				|| this.csvOptions.conversionTypes.length != this.sourceFields.size();
		if (fresh)
		{
			// New arrays start as STRING for every column before inference fills them in.
			this.csvOptions.conversionTypes = new BsonTypeMapping[this.sourceFields.size()];
			Arrays.fill(this.csvOptions.conversionTypes, BsonTypeMapping.STRING);
		}

		List lists = new ArrayList(this.sourceFields.size());
		for (int i = 0; i < this.sourceFields.size(); i++) {
			lists.add(new ArrayList(rows.size()));
		}

		for (Object row : rows) {
			for (int i = 0; i < this.sourceFields.size() && i < ((List) row).size(); ++i) {
				((ArrayList) lists.get(i)).add(((List) row).get(i));
			}
		}

		if (fresh) {
			for (int i = 0; i < this.sourceFields.size(); ++i) {
				this.csvOptions.conversionTypes[i] = CsvImportUtils
						.inferType((String[]) ((ArrayList) lists.get(i)).toArray(new String[((ArrayList) lists.get(i)).size()]));
			}
		}
	}

	/**
	 * A slim bar placed below the sash, outside it; collapseOutputPreview hides it and
	 * expandOutputPreview shows it.
	 */
	private void createCollapsibleHeader(Composite composite)
	{
		this.outputPreviewPane = new Composite(composite, SWT.NONE);
		this.outputPreviewPane.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).build());
		this.outputPreviewPane.setLayoutData(LayoutDataBuilder.create().grab(true, false)
				.alignment(SWT.FILL, SWT.CENTER).build());
		this.outputPreviewPane.addMouseListener(new ConnectionDoubleClickListener(this));

		// Only the top edge of the bar gets a border line.
		this.outputPreviewPane.addPaintListener(event ->
				SwtUtils.drawBorder(event.gc, this.outputPreviewPane, true, false, false, false));

		Composite titleWrapper = new Composite(this.outputPreviewPane, SWT.NONE);
		titleWrapper.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).build());
		titleWrapper.setLayoutData(LayoutDataBuilder.create().grab(true, false)
				.alignment(SWT.FILL, SWT.FILL)
				.build());
		titleWrapper.addPaintListener(event ->
				SwtUtils.drawBorder(event.gc, this.outputPreviewPane, true, false, false, false));
		titleWrapper.addMouseListener(new TreeDoubleClickAdapter(this));

		Label title = new Label(titleWrapper, SWT.NONE);
		title.setText("Output preview");
		title.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
		title.addMouseListener(new ConnectionDoubleClickListener(this));

		ToolBar  tb      = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(titleWrapper);
		ToolItem applyIt = new ToolItem(tb, SWT.PUSH);
		applyIt.setImage(IconRegistry2.getIcon(GuiIcon.CollapseUp));
		applyIt.addSelectionListener(new ApplySelectionListener(this));
	}

	/**
	 * The output pane in the sash's second slot: a title row with a button, above a
	 * PageSizeSettings widget that receives the preview documents.
	 */
	private void createOutputPane(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.withoutSpacing().build());
		composite.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());

		Composite titleComposite = new Composite(composite, SWT.NONE);
		titleComposite.setLayout(GridLayoutBuilder.withoutSpacing().columns(2).margins(0, 0, 1, 1).build());
		titleComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build());
		titleComposite.addMouseListener(new TargetDoubleClickHandler(this));

		titleComposite.addPaintListener(event ->
				SwtUtils.drawBorder(event.gc, titleComposite, true, true, false, false));

		Label titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setText("Output preview");
		titleLabel.setLayoutData(LayoutDataBuilder.create().alignment(SWT.CENTER, SWT.CENTER).grab(true, false).build());
		titleLabel.addMouseListener(new TargetDoubleClickHandler(this));

		ToolBar tb = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(titleComposite);
		ToolItem tltmShowSetting = new ToolItem(tb, SWT.PUSH);
		tltmShowSetting.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
		tltmShowSetting.addSelectionListener(new ExpandPreviewListener(this));

		Composite previewContainer = new Composite(composite, SWT.NONE);
		previewContainer.setLayout(GridLayoutBuilder.withoutMargins().build());
		previewContainer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		this.outputPreview = new PageSizeSettings(previewContainer, SWT.NONE);
		this.outputPreview.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
	}

	private void clearOutputPreview()
	{
		this.outputPreview.setPages(Collections.emptyList());
	}

	/**
	 * Turns the first preview records into documents, creates a masking mapping if none exists,
	 * and runs a MigrationTask on the common pool of CompletableFuture.runAsync; the task fills a
	 * CollectingSink, which PreviewLoadCallback receives.
	 */
	final void refreshOutputPreview()
	{
		if (this.mappedFields == null) {
			return;
		}

		// Only named columns are checked; columns with empty headers are already left out of
		// mappedFields.
		List mappedFields = (List) this.mappedFields.stream()
				.map(pair -> ((Pair) pair).getFirst())
				.collect(Collectors.toList());
		try {
			// check if field names match with valid Json format
			if (!csvReader.getOptions().noNestedFields && !CsvImportUtils
					.isPathSetValid(mappedFields)) {
				MessageDialogs.showWarning(this.getShell(), "Warning",
						"Field names do not correspond to a valid JSON, therefore we make all documents "
								+ "flat and replace dots with underscore");
				csvReader.getOptions().noNestedFields = true;
				csvReader.reset();
			}
			csvReader.reset();
		}
		catch (IOException e) {
			Logger.error(e);
		}

		// An empty result clears the output preview and returns before any masking mapping is
		// built.
		List rows = csvReader.readDocumentsWithDepth(PREVIEW_ROWS, 64);
		if (rows.isEmpty()) {
			this.outputPreview.clear();
			return;
		}

		// The mapping is created here synchronously from the preview documents and the target
		// collection name, before the background task starts.
		if (this.dataMasking.getMapping() == null) {
			FieldSpec query = DocumentHelper
					.createDetailedSpec(this.targetCollection, rows, true, true, true);
			this.dataMasking.setMapping(new ConfigNode(query));
		}

		ListExportSource       source = new ListExportSource(rows);
		CollectingSink sink  = new CollectingSink();

		ConfigNode config = this.dataMasking.getMapping();
		List unsupported = new ArrayList<>();
		// The configured fields go to the builder only when the ultimate feature is enabled;
		// otherwise it gets an empty list.
		if (DataMaskingUtils.isUltimateFeatureEnabled() && config != null) {
			unsupported = config.getFields();
		}

		ViewerBuilder  builder = ViewerBuilder
				.create(sink, unsupported, this.dataMasking.getMessages());

		// once the masking editor has been opened, use its masks
		if (this.maskingDialog != null) {
			// A dialog result sets the filter; an empty result, or no dialog at all, makes the
			// preview read-only.
			this.maskingDialog.getResult()
					.ifPresentOrElse(builder::setFilter, builder::withReadOnly);
		} else {
			builder.withReadOnly();
		}
		CollectionState collectionState = builder.build();

		MigrationTask task = new MigrationTask(source, collectionState);
		task.setCallback(new PreviewLoadCallback(this, sink));
		// The progress indicator is switched on before the task starts.
		this.outputPreview.setProgressVisible(true);

		// The task runs off the UI thread, so refresh returns before the preview is filled.
		CompletableFuture.runAsync(task);
	}

	/**
	 * Writes the new name into overwriteHeaders at the source column index, not at the table row
	 * index.
	 */
	final void renameField(int fieldIndex, String newName)
	{
		if (fieldIndex <= this.csvOptions.csvHeaders.size()) {
			this.csvOptions.overwriteHeaders.set(fieldIndex, newName);
		}
	}

	/**
	 * Copies skip flags from table rows to source columns through mappedFields: with the pairs
	 * (id, 0) and (name, 2), newFormats[1] lands in skipFields[2]. A length mismatch or a missing
	 * array leaves all flags untouched.
	 */
	void applyBlankFlags(Boolean[] newFormats)
	{
		if (newFormats.length != this.mappedFields.size()) {
			return;
		}
		if (csvOptions == null || csvOptions.skipFields == null) {
			return;
		}
		if (this.csvOptions.skipFields.length < newFormats.length) {
			return;
		}

		for (int j = 0; j < newFormats.length; j++) {
			Boolean tag = newFormats[j];

			// mappedFields map table rows to column positions in the csv source
			int index = (int) ((Pair) mappedFields.get(j)).getSecond();
			if (index < csvOptions.skipFields.length) {
				csvOptions.skipFields[index] = tag;
			}
		}
	}

	/**
	 * Same row-to-column translation as applyBlankFlags, applied to conversionTypes; inference
	 * keeps these types as long as the array length still matches.
	 */
	void applyColumnTypes(BsonTypeMapping[] newTypes)
	{
		if (newTypes.length != this.mappedFields.size()) {
			return;
		}
		if (csvOptions == null || csvOptions.conversionTypes == null) {
			return;
		}
		if (this.csvOptions.conversionTypes.length < newTypes.length) {
			return;
		}

		for (int j = 0; j < newTypes.length; j++) {
			BsonTypeMapping tag = newTypes[j];

			// mappedFields map table rows to column positions in the csv source
			int index = (int) ((Pair) mappedFields.get(j)).getSecond();
			if (index < csvOptions.conversionTypes.length) {
				csvOptions.conversionTypes[index] = tag;
			}
		}
	}

	/**
	 * Returns null without building anything when the name list and the two arrays differ in
	 * length; callers store that null, and the dispose calls check for it.
	 */
	private ColumnView createFieldMappingTable(Composite parent, List oldNames, List newNames,
			BsonTypeMapping[] formats, Boolean[] flags)
	{
		if (oldNames.size() != formats.length) {
			return null;
		}
		if (formats.length != flags.length) {
			return null;
		}

		parent.setLayout(GridLayoutBuilder.withoutMargins().build());

		// One store row per field, built from the old names, overrides, types and skip flags
		// passed in.
		ColumnStore store      = new ColumnStore(oldNames, newNames, formats, flags);
		List            columns = new ArrayList<>(oldNames.size());
		for (int j = 0; j < oldNames.size(); j++) {
			columns.add(store.getRow(j));
		}

		TableColumnsHost table = TableColumnsHost
				.create(parent, SWT.NONE, false, true);
		table.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
		if (Platform2.isWindows()) {
			if (!ThemeSettings.instance.isDarkTheme()) {
				((ColumnView) table).setLinesVisible(true);
			}
		}
		((ColumnView) table).setHeaderVisible(true);

		((ColumnView) table).addListener(new RedoListener(this, table));

		// Three columns: source name, type and override name; only the type and override columns
		// get editor providers.
		SimpleColumn nameColumn = new SimpleColumn();
		nameColumn.setText("Field name");
		nameColumn.setWidth(200);
		nameColumn.setMaskingUnit(new HighlightLabelProvider(this));

		SimpleColumn typeColumn = new SimpleColumn();
		typeColumn.setText("Type");
		typeColumn.setWidth(250);
		typeColumn.setMaskingUnit(new CollectionColorLabelProvider(this));
		typeColumn.setEditorProvider(new MigrationContext(this, table));

		SimpleColumn overwriteColumn = new SimpleColumn();
		overwriteColumn.setText("Overwrite name");
		overwriteColumn.setWidth(200);
		overwriteColumn.setMaskingUnit(new EntryLabelProvider(this));
		overwriteColumn.setEditorProvider(new TextCellEditorSupport(this, table));

		((ColumnView) table).setContents(columns, Arrays.asList(new SimpleColumn[]{nameColumn, typeColumn, overwriteColumn}));

		parent.redraw();
		// Layout runs later on the UI queue, only while the parent is alive, once the new table
		// exists.
		SwtUtils.asyncExecIfAlive(parent, () -> parent.layout(true, true));

		return table;
	}

	/**
	 * When the target connection closes, the tab only stops listening; the run handler reconnects
	 * by id before the next import.
	 */
	private void onConnectionChanged()
	{
		unsubscribeConnection();
	}

	/**
	 * <p>
	 * Validation:
	 * </p>
	 * <ul>
	 * <li>Source - CSV file or clipboard</li>
	 * <li>Target connection, database & collection name</li>
	 * <li>Target connection still saved in the Connection Manager</li>
	 * <li>CSV delimiter and text qualifier</li>
	 * </ul>
	 *
	 * @return list of problems; empty if there are none
	 */
	private List collectProblems()
	{
		List problems = new ArrayList();

		if (csvSource == null) {
			problems.add("No import source selected");
		}

		if (connection == null || targetDatabase == null || targetCollection == null) {
			problems.add("No target collection selected");
		}

		// Connection not saved in Connection Manager
		if (connection != null && ConnectionManager2.getInstance().findConnection2(connection.getId()) == null) {
			problems.add("The source connection set for this Import operation is no longer saved in the "
					+ "Connection Manager. Please select a valid MongoDB source connection.");
		}

		// CSV Options
		if (delimiterCombo.getSelectionIndex() == delimiterCombo.indexOf("Other") && otherDelimiterText.getText().isEmpty()) {
			problems.add("Unspecified CSV delimiter");
		}

		// An empty qualifier field is reported even though the options fall back to a double quote
		// for it.
		if (textQualifierText.getText().isEmpty()) {
			problems.add("Unspecified text qualifier");
		}

		return problems;
	}

	/**
	 * The listener is removed on dispose, so a unit that outlives the tab does not call onChange
	 * on disposed widgets.
	 */
	private void bindDataMasking(DataMaskingUnit unit)
	{
		unit.addListener(this);
		addDisposeListener(event -> unit.removeListener(this));
	}

	@Override
	public void onChange(Object unit)
	{
		// Refresh the preview when the data masking unit changes
		refresh();
		// Runs after refresh, which may just have created the masking mapping.
		updateMaskedCount(dataMasking);
		markDirty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TaskEditorController getModel()
	{
		return this.jobSelector;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validate(StartupSettings startupSettings)
	{
		// With no unsaved changes there is nothing to prompt about.
		if (!unsavedChanges) {
			return;
		}

		UnsavedChangesPrompt.promptUnsaved(this, startupSettings, jobSelector);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean close(boolean forceQuit)
	{
		// Without force, isValid2 decides whether the tab may close; a forced close disposes the
		// tab item directly.
		if (!forceQuit && !isValid2()) {
			return false;
		}

		TabItem2 tabItem = tabWrapper.getTabItem();
		tabItem.dispose();
		return true;
	}

	/**
	 * The keys written here must match those the restoring constructor reads. The target names are
	 * saved only as a pair, and the connection id only when a connection is set; otherwise a
	 * restore reads them as null.
	 */
	public TaskState collectState() {
		TaskState state = new TaskState();
		addConnectionInfo(state);

		saveUnsavedFlag(state);
		saveFileOptions(state);
		saveTargetState(state);
		saveSourceState(state);
		saveMaskingState(state);
		restoreControls(state);

		if (jobSelector.getTaskName() != null)
			state.put2("taskName", jobSelector.getTaskName());

		if (jobSelector.getTaskId() != null)
			state.put2("taskId", jobSelector.getTaskId());

		// The job id is saved unconditionally, so a restored tab keeps it; a missing key makes the
		// restore draw a random id.
		state.put2("importJobId", importJob.getJobId());

		if (this.connection != null) {
			state.put2("targetConnectionId", connection.getId());
		}

		return state;
	}

	/**
	 * Save masking
	 *
	 * @param state The state which is used for saving masking keeping the map like format.
	 */
	private void saveMaskingState(TaskState state)
	{
		state.put2("dmUnit", dataMasking.toMap());
	}

	private void saveUnsavedFlag(TaskState state)
	{
		state.put2("unsavedChanges", unsavedChanges);
	}

	private void saveFileOptions(TaskState state)
	{
		// The widgets' contents are saved as shown, in addition to the full CSV options stored
		// under csvOptions.
		state.put2("otherDelimiter", otherDelimiterText.getText());
		state.put2("textQualifier", textQualifierText.getText());
		state.put2("skipFirstNLines", skipLinesSpinner.getSelection());
		state.put2("csvFilePath", filePathField.getValue());
		state.put2("isUseClipboard", clipboardRadio.getSelection());
		state.put2("isUseFile", fileRadio.getSelection());
	}

	private void saveTargetState(TaskState state)
	{
		if (this.targetDatabase != null && this.targetCollection != null) {
			state.put2("targetDatabase", this.targetDatabase);
			state.put2("targetCollection", this.targetCollection);
		}
	}

	private void saveSourceState(TaskState state)
	{
		if (csvSource != null) {
			state.put2("source", this.csvSource.toMap());
		}

		if (this.insertionMode != null) {
			// Stored by enum name, matching ConflictPolicy.valueOf on restore.
			state.put2("insertionMode", this.insertionMode.name());
		}

		if (this.csvOptions != null) {
			state.put2("csvOptions", this.csvOptions.toMap());
		}
	}

	/**
	 * Restore the unsaved-changes flag.
	 *
	 * @param state The saved task state.
	 */
	private void restoreUnsavedFlag(TaskState state)
	{
		// The key must be present, since unboxing a missing value throws NullPointerException; the
		// same holds for skipFirstNLines and isUseClipboard below.
		this.unsavedChanges = (Boolean) state.get("unsavedChanges");
	}

	/**
	 * Restore CSV file path, delimiters, text qualifier.
	 *
	 * @param state The saved task state.
	 */
	private void restoreFileOptions(TaskState state)
	{
		// These setters fire the fields' modify listeners, which write the delimiter and qualifier
		// back into csvOptions and call markDirty; their refresh returns early because refresh is
		// suppressed.
		otherDelimiterText.setText((String) state.get("otherDelimiter"));
		textQualifierText.setText((String) state.get("textQualifier"));
		skipLinesSpinner.setSelection((Integer) state.get("skipFirstNLines"));
		// apply the header checkbox to the CSV options
		updateHeaderOption();
		String filePath = (String) state.get("csvFilePath");
		if (filePath != null) {
			filePathField.setValue(filePath);
		}

		Boolean isUseClipboard = (Boolean) state.get("isUseClipboard");
		// The clipboard flag wins. The file source is selected only when that flag is false and
		// isUseFile is true, with reset false so that saved header renames stay.
		if (isUseClipboard) {
			selectClipboardSource();
		}
		else {
			Boolean toggleChecked = (Boolean) state.get("isUseFile");
			if (toggleChecked) {
				this.selectFileSource(false);
			}
		}
	}

	private void restoreSourceState(TaskState state)
	{
		Map source = (Map) state.get("source");
		if (source != null) {
			this.csvSource = ExportUnit.parseUnit(source);
		}

		String mode = (String) state.get("insertionMode");
		if (mode != null) {
			// valueOf throws IllegalArgumentException for a name that ConflictPolicy does not
			// have.
			this.insertionMode = ConflictPolicy
					.valueOf(mode);
		}

		Map options = (Map) state.get("csvOptions");
		if (options != null) {
			this.csvOptions = CsvOptions.fromMap(options);
		}

		// Rebuilds the job's single unit from the restored source, insertion mode and options.
		importJob.setImportUnits(Collections.singletonList(buildImportJob()));
	}

	private void restoreMaskingState(TaskState state)
	{
		// Any failure while parsing the saved masking state is logged and replaced by an empty
		// masking unit, so the tab still opens.
		try {
			this.dataMasking = DataMaskingUnit.fromMap(new DataMaskingJob(),
					(Map) state.get("dmUnit"));
			this.updateMaskedCount(this.dataMasking);
		}
		catch (Exception e) {
			Logger.error(e);
			this.dataMasking = DataMaskingUnit.create(new DataMaskingJob(),
					"", "");
		}

		this.bindDataMasking(this.dataMasking);
	}

	/**
	 * Updates the "N fields are currently being masked" label from the given
	 * data-masking unit.
	 *
	 * @param unit the data-masking unit
	 */
	private void updateMaskedCount(DataMaskingUnit unit)
	{
		// Without the ultimate feature, the label keeps its initial text.
		if (! DataMaskingUtils.isUltimateFeatureEnabled()) {
			return;
		}

		ConfigNode config   = unit.getMapping();
		// A unit with no mapping counts as zero masked fields.
		int         count    = config == null ? 0 : config.getMaskedFieldCount();
		DataMaskingUtils.updateMaskedFieldLabel(this.maskedFieldsLabel, count);
	}

	private String resolveTargetDatabase(TaskState state)
	{
		// Falls back to an older saved state: the id stored under connDBCollSelectionComposite
		// names another saved state, whose textDB entry holds the database. Any failure on the
		// way, including a missing entry, is logged and gives null.
		String targetDatabase = (String) state.get("targetDatabase");
		if (targetDatabase == null) {
			try {
				AppState savedState = StateManager.getInstance()
						.getState((String) ((Map) state.get("connDBCollSelectionComposite"))
								.get("id"));

				targetDatabase = (String) savedState.get("textDB");
			} catch (Exception e) {
				Logger.error(e);

				targetDatabase = null;
			}
		}

		return targetDatabase;
	}

	private String resolveTargetCollection(TaskState state)
	{
		// Same fallback as resolveTargetDatabase, reading the textCollection entry instead.
		String targetCollection = (String) state.get("targetCollection");
		if (targetCollection == null) {
			try {
				AppState savedState = StateManager.getInstance()
						.getState((String) ((Map) state.get("connDBCollSelectionComposite"))
								.get("id"));

				targetCollection = (String) savedState.get("textCollection");
			} catch (Exception e) {
				Logger.error(e);

				targetCollection = null;
			}
		}

		return targetCollection;
	}

	public void saveToTarget()
	{
		// Does nothing before the tab is initialized; after that it opens the target collection in
		// the main window.
		if (!isInitialized())
			return;

		AppWindow.getInstance().openCollection(connection, targetDatabase, targetCollection);
	}

	@Override
	public AppState captureState() {
		// Delegates to collectState, so both return the same keys.
		return collectState();
	}
}
