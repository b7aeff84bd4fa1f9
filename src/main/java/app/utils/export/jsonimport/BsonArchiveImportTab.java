/*
 * Builds the SWT tab that sets up a mongorestore run from a mongodump archive file into a target
 * connection, optionally limited to one database and one collection. The tab edits a single
 * BsonImportUnit held in an ImportJob, and its listeners keep the unit's --archive, --gzip, --db
 * and --collection options in step with the widgets. Three constructors start the tab from a saved
 * task, from explicit names, or from persisted state; each builds the layout first and then fills
 * the widgets while suppressDirty is raised, so listeners skip their work. The TaskOptionsBuilder
 * wires validation, task creation, save and run handlers, and saveState writes the keys that the
 * restoring constructor reads back.
 */
package app.utils.export.jsonimport;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabManager;
import app.task2.BsonArchiveImportTask;
import app.task2.Task;
import app.task2.TaskManager;
import app.task.ui.ConfirmDialogs;
import app.task.ui.JobMode;
import app.task.ui.TaskOptionsBuilder;
import app.task.ui.TaskEditorController;
import app.task.ui.TaskPanelBuilder;
import app.task.ui.TaskType;
import app.cyretor.ToolOption;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FileFilter;
import app.utils.FileLocation;
import app.utils.FileUtils2;
import app.utils.HighlightDropListener;
import app.utils.NameValidator;
import app.utils.Platform2;
import app.utils.connman.Connection3;
import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import app.utils.export.ImportJob;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.ImportUnit;
import app.utils.gui.FilterTextBox;
import app.utils.gui.OptionButton;
import app.utils.gui.TextFieldHolder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.TreeNode;
import app.utils.state.KeyValues;
import app.utils.state.AppState;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;
import t3.utils.dock.tabs.TabHolder;

/*
 * BSON Archive import tab. Allows database & selective collection import from
 * archive files.
 */
public final class BsonArchiveImportTab
        extends AbstractImportTab {

    /**
     * Source path field; its text callback rebuilds the --archive and --gzip options and the
     * unit's source on every change.
     */
    private TextFieldHolder archiveFileChooser;

    /**
     * Database filter box; its change listener replaces the --db option whenever the text changes
     * and the tab is not suppressing events.
     */
    private FilterTextBox databaseField;
    /**
     * Collection filter box, kept in step with --collection the same way as the database box.
     */
    private FilterTextBox collectionField;

    /**
     * Turns the database filter on or off; clearing it through setDatabaseOption also clears and
     * disables the collection checkbox.
     */
    @SuppressWarnings({"checkstyle:VisibilityModifier", "checkstyle:MemberName"})
    Button databaseCheckbox;
    /**
     * Only enabled while the database checkbox is selected, since a collection filter needs a
     * database.
     */
    @SuppressWarnings({"checkstyle:VisibilityModifier", "checkstyle:MemberName"})
    Button collectionCheckbox;
    /**
     * The one unit this tab edits and exposes through getSourceItems; applyOptions and
     * restoreImportUnit may replace it and then store the same instance in importSession.
     */
    private BsonImportUnit importUnit;
    /**
     * Job that createTask copies into each task; its id is persisted under "importJobId".
     */
    private ImportJob importSession;
    /**
     * Used as the prefix of the remembered-answer key for the source path change dialog.
     */
    private static final String TAB_NAME = "BsonArchiveImportTab";

    /**
     * Creates a new BSON Archive import tab from the given task.
     *
     * @param parent     the parent composite
     * @param item       the parent item
     * @param importJob      import session for this task
     * @param task       BSON Archive import task to restore
     * @return the Archive Import Tab
     */
    public static BsonArchiveImportTab createFromTask(final Composite parent,
                                                      final TabItem2 item,
                                                      final ImportJob importJob,
                                                      final BsonArchiveImportTask task) {
        // prepareTarget is true, so a connection id stored in the unit's target is resolved
        // asynchronously after construction.
        BsonArchiveImportTab tab = new BsonArchiveImportTab(parent, item, importJob, task, true);
        tab.activate();
        return tab;
    }

    /**
     * Creates a new BSON Archive import tab with the given target connection.
     *
     * @param parent     the parent composite
     * @param item       the parent item
     * @param connection connection to be set as the target
     * @param database   database name to be set as the target
     * @param collection collection name to be set as the target
     * @return the Archive Import Tab
     */
    public static BsonArchiveImportTab createFromNames(final Composite parent,
                                                       final TabItem2 item,
                                                       final Connection3 connection,
                                                       final String database,
                                                       final String collection) {
        // The name-based constructor sets the connection directly, so nothing is resolved later.
        BsonArchiveImportTab tab = new BsonArchiveImportTab(parent, item, connection, database, collection);
        tab.activate();
        return tab;
    }

    /**
     * Creates a new BSON Archive import tab.
     *
     * @param parent parent composite
     * @param item   parent tab item
     * @param importJob  import session for this task; can be {@code null}
     * @param task   BSON Archive import task to restore; can be {@code null}
     * @param prepareTarget whether to load the target connection of the import unit
     */
    private BsonArchiveImportTab(final Composite parent,
                                 final TabItem2 item,
                                 final ImportJob importJob,
                                 final BsonArchiveImportTask task,
                                 final boolean prepareTarget) {
        super(parent, null);
        // Raised while building so listeners fired by setting initial widget values return early
        // and do not mark the tab dirty; it is lowered at the end.
        this.suppressDirty = true;
        this.tabItem = new TabHolder(item);

        // A missing job is replaced by an empty one, which makes the tab start with a fresh
        // BsonImportUnit.
        if (importJob == null) {
            importSession = new ImportJob(Collections.emptyList());
        } else {
            importSession = importJob;
        }

        // Only the first unit of the job is used, and the cast requires it to be a BsonImportUnit.
        importUnit = importSession.getImportUnits().isEmpty()
                ? new BsonImportUnit() : (BsonImportUnit)importSession.getImportUnits().get(0);

        // Widgets must exist before loadOptionsFromUnit and the target callback touch them.
        buildLayout(task);

        if (importUnit.getTarget() != null) {
            UUID connectionId = importUnit.getTarget().getConnectionId();
            // The restoring constructor passes false because it resolves the target by name
            // through withConnectionNamed instead.
            if (prepareTarget && connectionId != null) {
                resolveAsync(
                    connectionId,
                    target -> {
                        // The callback may run after the constructor has lowered suppressDirty, so
                        // it raises the flag again around setTargetConnection.
                        this.suppressDirty = true;
                        setTargetConnection((Connection3) target);
                        this.suppressDirty = false;
                    },
                    "target");
            }
        }

        // Syncs checkbox and field states with any --db and --collection already in the unit's
        // format options.
        loadOptionsFromUnit();
        this.dirty = false;
        this.suppressDirty = false;
    }

    /**
     * Constructor. Initializes this tab and displays it in the given parent
     * container.
     *
     * @param parent container
     * @param item   parent tab item
     */
    private BsonArchiveImportTab(final Composite parent,
                                 final TabItem2 item,
                                 final Connection3 connection,
                                 final String database,
                                 final String collection) {
        super(parent, null);
        this.suppressDirty = true;
        this.tabItem = new TabHolder(item);

        this.importSession = new ImportJob(Collections.emptyList());
        this.importUnit = new BsonImportUnit();

        // No task is passed, so the task id and name stay null and the tab title falls back to
        // "BSON Archive Import".
        buildLayout((BsonArchiveImportTask)null);
        // Called while suppressDirty is still raised; it also resets the unit's target to this
        // connection alone.
        setTargetConnection(connection);

        // Lowered before the filters below, because setDatabaseOption and setCollectionOption
        // return immediately while the flag is raised.
        this.dirty = false;
        this.suppressDirty = false;

        // Starts disabled; setDatabaseOption(true) enables it when a database name is given.
        collectionCheckbox.setEnabled(false);
        if (!Strings.isNullOrEmpty(database)) {
            // The checkbox is selected before setDatabaseOption runs, and the name is put in the
            // field afterwards.
            databaseCheckbox.setSelection(true);
            setDatabaseOption(true);
            setDatabaseText(database);
        }

        if (!Strings.isNullOrEmpty(collection)) {
            // Enabled explicitly here in addition to the enablement setCollectionOption derives
            // from the checkbox selection set just below.
            collectionField.setEnabled(true);
            collectionCheckbox.setSelection(true);
            setCollectionOption(true);
            setCollectionText(collection);
        }
    }

    /**
     * Restores BSON Archive import tab from a persisted state.
     *
     * @param s         application state manager
     * @param keyValues run-time scratch-pad containing elements related to the
     *                  view behind this tab
     */
    @SuppressWarnings("unchecked")
    BsonArchiveImportTab(final BsonArchiveImportTabType s,
                         final KeyValues keyValues) {
        // Delegates with a null job, so a fresh empty job is used, and prepareTarget false; the
        // task is looked up by id or name and may be null.
        this(
            (Composite)keyValues.get("parent"),
            (TabItem2)keyValues.get("tabItem"),
            null,
            (BsonArchiveImportTask)TaskManager.getInstance()
                    .getOrFindTask((UUID)s.get("taskId"), (String)s.get("taskName")),
            false);
        // The delegated constructor lowered suppressDirty on exit, so it is raised again for the
        // restore steps.
        this.suppressDirty = true;
        // Reuses the persisted job id when present; otherwise the restored tab gets a new random
        // id.
        if (s.get("importJobId") != null) {
            importSession.setJobId((UUID)s.get("importJobId"));
        } else {
            importSession.setJobId(UUID.randomUUID());
        }
        // Order matters: the unit is replaced first, the path field and importTitle are restored
        // next, and loadOptionsFromUnit then re-syncs the checkboxes with the restored unit's
        // options.
        restoreImportUnit(s);
        captureControls();
        restoreSelectedPath(s);
        restoreOpLog(s);
        loadOptionsFromUnit();
        oplogLimitOption.updateErrorColor();
        // For a task named "Nightly" saved with unsaved changes the title becomes "Nightly*"; a
        // blank name gives "BSON Archive Import".
        this.dirty = (Boolean)s.get("unsavedChanges");
        this.tabItem.getTabItem().setText(displayTitle((String)s.get("taskName")) + (dirty ? "*" : ""));

        Task ti = TaskManager.getInstance().getOrFindTask(
                (UUID)s.get("taskId"),
                (String)s.get("taskName"));
        // The tab is registered with OpenTabManager only when the task can still be found.
        if (ti != null) {
            OpenTabManager.getInstance().registerTab(this, ti.getId());
        }
        // The target connection is looked up by the name stored in the state, with the same dirty
        // suppression around setTargetConnection.
        this.withConnectionNamed(
            s,
            target -> {
                this.suppressDirty = true;
                setTargetConnection((Connection3) target);
                this.suppressDirty = false;
            },
            "target");
        this.suppressDirty = false;
    }

    private static String displayTitle(final String name) {
        // Blank or null names fall back to the generic title.
        return StringUtils.isBlank(name) ? "BSON Archive Import" : name;
    }

    private void setDatabaseText(final String databaseName) {
        // A null name clears the field rather than passing null to it.
        databaseField.setText(Strings.nullToEmpty(databaseName));
    }

    private void setCollectionText(final String collectionName) {
        collectionField.setText(Strings.nullToEmpty(collectionName));
    }

    public String getDatabaseName() {
        // An empty field yields "" rather than null.
        return databaseField.getValue().orElse("");
    }

    public String getCollectionName() {
        return collectionField.getValue().orElse("");
    }

    /**
     * Creates a BsonArchiveImportTask task object with the current tab settings.
     *
     * @param name task name
     * @param newJob whether to regenerate the import job id
     * @return BsonArchiveImportTask task object
     */
    private BsonArchiveImportTask createTask(final String name, final boolean newJob) {
        // applyOptions runs first so an empty job gains its unit before the job is copied into the
        // task.
        applyOptions();
        // When newJob is true the session gets a fresh id before being copied; openJob passes
        // false, so a run keeps the current id.
        if (newJob) {
            importSession.regenerateJobId();
        }
        BsonArchiveImportTask task = new BsonArchiveImportTask(
            name,
            getConnection(),
            getDatabaseName(),
            getCollectionName());
        task.setJob(importSession.copy());
        return task;
    }

    private void buildLayout(final BsonArchiveImportTask task) {
        setLayout(GridLayoutBuilder.withoutSpacing().build());
        setLayoutData(LayoutDataBuilder.create().fill(true, true).build());

        final UUID id = task != null ? task.getId() : null;
        final String name = task != null ? task.getName() : null;
        final UUID parentId = task != null ? task.getParentId() : null;

        // helpSite ties task id, name and parent, validation through getTargetProblems, task
        // creation through createTask, and the save, run and close handlers together.
        helpSite = new TaskOptionsBuilder()
                .setTaskId(id)
                .setTaskName(name)
                .setParentId(parentId)
                .setTaskType(TaskType.BSON_ARCHIVE_IMPORT)
                .setProblemsSupplier(this::getTargetProblems)
                .setShell(getShell())
                .setTaskFactory(this::createTask)
                .setResultHandler((final Task savedTask) -> {
                    final TabItem2 ti = this.tabItem.getTabItem();
                    // Guarded because the tab item may already be disposed when the save result
                    // arrives.
                    if (!SwtUtils.isWidgetDisposedOrNull(ti)) {
                        ti.setText(savedTask.getName());
                    }
                    // After a save the tab counts as clean, is registered under the saved task id
                    // and persists its own state.
                    this.dirty = false;
                    OpenTabManager.getInstance().registerTab(this, savedTask.getId());
                    saveOwnState();
                })
                .setRunHandler(() -> {
                    // Options are applied before the confirmation, then the feature check; either
                    // refusal ends the run without opening a job.
                    applyOptions();
                    if (!ConfirmDialogs.confirmImport(getShell(), 1,
                            JobMode.JOB_EXECUTION)) {
                        return;
                    }
                    if (!AppInfo.checkFeature(getShell(),
                            AppFeature.IMPORT_FROM_MONGODUMP_ARCHIVE)) {
                        return;
                    }
                    // A connection that exists but is not connected is resolved first and the job
                    // opens in the callback; a null connection takes the else branch and opens
                    // directly.
                    if (getConnection() != null && !getConnection().isConnected()) {
                        resolveAsync(
                            getConnectionId(),
                            connection -> {
                                this.suppressDirty = true;
                                setTargetConnection((Connection3) connection);
                                this.suppressDirty = false;
                                openJob(this.helpSite.getTaskName());
                            },
                            "target");
                    } else {
                        openJob(this.helpSite.getTaskName());
                    }
                })
                .setConfirmSupplier(() -> dirty)
                .setCloseHandler(this::close)
                .setTabHolder(tabItem)
                .build();

        // the panel containing the task buttons
        final Composite inputComposite = new Composite(this, SWT.NONE);
        inputComposite.setLayoutData(LayoutDataBuilder.create().fill(true, false).build());
        inputComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(8, 5)
                .build());
        // The task button panel is built without a cancel button.
        sessionTarget = new TaskPanelBuilder()
                .hideCancel()
                .build(inputComposite, SWT.NONE, helpSite);
        // Task actions are enabled from the start.
        sessionTarget.setActionsEnabled(true);

        // separator between the task buttons and the source selector
        SwtUtils.createSeparator(this);

        // Holds the archive file row and the target section side by side.
        buildSourceSection(this);

        // separator between the source section and import options
        SwtUtils.createSeparator(this);

        // the import options
        buildImportOptions(this);

        // separator between the import options and the tool options
        SwtUtils.createSeparator(this);

        // Adds the default tool options before the options panel is built.
        addDefaultOptions();

        buildOptionsPanel(this, 8, 8).setLayoutData(LayoutDataBuilder.create().fill(true, false).build());

        // Set tab text label
        this.tabItem.getTabItem().setText(displayTitle(helpSite.getTaskName()));
    }

    private void openJob(final String taskName) {
        // newJob is false, so the job keeps its current id when run.
        AppWindow.getInstance().runImportJob(createTask(taskName, false).getJob(), false);
    }

    /**
     * Constructs the source section of the tab, with the archive file selector
     * and the target section.
     *
     * @param parent the parent composite
     */
    private void buildSourceSection(final Composite parent) {
        final Composite sourcePanel = new Composite(parent, SWT.NONE);
        // Two equal-width columns: the archive file row on the left, the target section on the
        // right.
        sourcePanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .spacing(10, 5).marginSize(8, 8).columns(2).equalWidthColumns(true).build());
        sourcePanel.setLayoutData(LayoutDataBuilder.create().fill(true, false).build());

        buildSourceFileRow(sourcePanel);
        buildTargetSection(sourcePanel);
    }

    final void setDatabaseOption(final boolean selected) {
        // Returns early during construction and restore, so widget values set there do not rewrite
        // options or mark the tab dirty.
        if (suppressDirty) {
            return;
        }
        // The field is enabled and disabled with the checkbox state passed in.
        databaseField.setEnabled(selected);
        ExportOptions opts = importUnit.getFormatOptions();
        if (selected) {
            // When selected with a value, any existing --db is replaced by the current text;
            // selected with an empty field leaves an existing --db in place.
            if (databaseField.getValue().isPresent()) {
                if (opts.findFlag("--db").isPresent()) {
                    opts.removeOption(opts.findFlag("--db").get());
                }
                opts.addOption(new FileLocation("--db",
                        databaseField.getValue().get()));
            }
            // Selecting the database re-applies the collection filter with the collection
            // checkbox's current selection.
            collectionCheckbox.setEnabled(true);
            setCollectionOption(collectionCheckbox.getSelection());
        } else {
            // Unselecting removes --db and forces the collection checkbox off, which also removes
            // --collection.
            if (opts.findFlag("--db").isPresent()) {
                opts.removeOption(opts.findFlag("--db").get());
            }
            collectionCheckbox.setEnabled(false);
            collectionCheckbox.setSelection(false);
            setCollectionOption(false);
        }
        refreshOptionStates();
        markDirty();
    }

    final void setCollectionOption(final boolean selected) {
        // Same early return as setDatabaseOption while suppressDirty is raised.
        if (suppressDirty) {
            return;
        }
        // Enablement follows the checkbox's selection, not the selected argument.
        collectionField.setEnabled(collectionCheckbox.getSelection());
        ExportOptions options = importUnit.getFormatOptions();
        if (selected) {
            // Selected with a value replaces --collection; selected with an empty field keeps any
            // existing --collection; unselected removes it.
            if (collectionField.getValue().isPresent()) {
                if (options.findFlag("--collection").isPresent()) {
                    options.removeOption(options.findFlag("--collection").get());
                }
                options.addOption(new FileLocation(
                        "--collection",
                        collectionField.getValue().get()));
            }
        } else {
            if (options.findFlag("--collection").isPresent()) {
                options.removeOption(options.findFlag("--collection").get());
            }
        }
        refreshOptionStates();
        markDirty();
    }

    private void buildSourceFileRow(final Composite parent) {
        final Composite sourcePathGroup = new Composite(parent, SWT.NONE);

        sourcePathGroup.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .spacing(5, 5).build());
        sourcePathGroup.setLayoutData(LayoutDataBuilder.create().fill(true, false)
                .build());

        final Label selectTargetlabel = new Label(sourcePathGroup, SWT.NONE);
        selectTargetlabel.setText("Source file");
        selectTargetlabel.setFont(JFaceResources.getFontRegistry()
                .getBold(JFaceResources.DEFAULT_FONT));

        archiveFileChooser = TextFieldHolder.create(
            sourcePathGroup,
            (text) -> {
                // importTitle holds the raw text; getArchivePath derives the actual path from it
                // on each use.
                this.importTitle = text;
                ExportOptions options = this.importUnit.getFormatOptions();
                // The archive option is replaced rather than added to, so each path change keeps
                // one --archive and at most one --gzip.
                if (options.findOption(ToolOption.ARCHIVE).isPresent()) {
                    options.removeOption(options.findOption(ToolOption.ARCHIVE).get());
                }
                if (getArchivePath() != null) {
                    options.addOption(
                        new FileLocation(ToolOption.ARCHIVE.getFlag(), getArchivePath().toString()));
                }
                // --gzip is re-decided on each path change from FileUtils2.isGzipFile on the file
                // at that path.
                if (options.findFlag("--gzip").isPresent()) {
                    options.removeOption(options.findFlag("--gzip").get());
                }
                if (isGzipEnabled()) {
                    options.addOption(new FileLocation("--gzip"));
                }
                this.importUnit.setSource(FileContentSource.fromPath(getArchivePath()));
                markDirty();
            },
            this::chooseArchiveFile).build();

        archiveFileChooser.setLayoutData(LayoutDataBuilder.create().fill(true, false)
                .build());
        archiveFileChooser.setBrowseText("Select file");
        // When the unit came from a saved job, its source pre-fills the field and importTitle.
        ExportUnit exportUnit = importUnit.getSource();
        if (exportUnit != null) {
            archiveFileChooser.setValue(exportUnit.toString());
            this.importTitle = exportUnit.toString();
        }
        // When either filter holds non-blank text, the user is asked whether to keep the filters;
        // a result of 1, the No button, clears and disables both.
        archiveFileChooser.addModifyListener((t) -> {
            if (this.databaseField.getValue().filter(str -> !StringUtils.isBlank(str)).isPresent()
                    || this.collectionField.getValue().filter(str -> !StringUtils.isBlank(str)).isPresent()) {
                if (MessageDialogs.showRememberedMessage(
                        getShell(),
                        "Source path change",
                        "Source path was modified. Should the import options be kept?",
                        5,
                        TAB_NAME + "SourcePathChange",
                        new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
                        0,
                        2) == 1) {
                    databaseCheckbox.setSelection(false);
                    databaseField.setEnabled(false);
                    databaseField.clearValue();
                    collectionCheckbox.setSelection(false);
                    collectionCheckbox.setEnabled(false);
                    collectionField.setEnabled(false);
                    collectionField.clearValue();
                }
            }
        });
    }

    private void buildImportOptions(final Composite parent) {
        Label label;
        final Composite rowPanel = new Composite(parent, SWT.NONE);

        rowPanel.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .marginSize(8, 8).columns(2).equalWidthColumns(false).build());
        rowPanel.setLayoutData(LayoutDataBuilder.create().fill(true, false).build());

        label = new Label(rowPanel, SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().fill(true, false).span(2, 1).build());
        label.setText("Import options");
        label.setFont(JFaceResources.getFontRegistry()
                .getBold(JFaceResources.DEFAULT_FONT));

        databaseCheckbox = new Button(rowPanel, SWT.CHECK);
        databaseCheckbox.setText("Import data only for database ");

        databaseField = new FilterTextBox(rowPanel, "Type the database name or drag and drop");
        databaseField.setLayoutData(LayoutDataBuilder.create().fill(true, false).build());
        // Runs whatever the checkbox state, and persists tab state on each change once
        // suppressDirty is lowered.
        databaseField.addChangeListener(() -> {
            if (suppressDirty) {
                return;
            }
            ExportOptions opts = importUnit.getFormatOptions();
            // The old --db is always removed first, so clearing the field drops the option and
            // typing keeps exactly one.
            if (opts.findFlag("--db").isPresent()) {
                opts.removeOption(opts.findFlag("--db").get());
            }
            if (databaseField.getValue().isPresent()) {
                importUnit.getFormatOptions().addOption(new FileLocation(
                        "--db", databaseField.getValue().get()));
            }
            refreshOptionStates();
            markDirty();
            saveOwnState();
        });

        collectionCheckbox = new Button(rowPanel, SWT.CHECK);
        collectionCheckbox.setText("Import data only for collection ");

        collectionField = new FilterTextBox(rowPanel, "Type the collection name or drag and drop");
        collectionField.setLayoutData(LayoutDataBuilder.create().fill(true, false).build());
        // Mirrors the database listener for --collection.
        collectionField.addChangeListener(() -> {
            if (suppressDirty) {
                return;
            }
            ExportOptions opts = importUnit.getFormatOptions();
            if (opts.findFlag("--collection").isPresent()) {
                opts.removeOption(opts.findFlag("--collection").get());
            }
            if (collectionField.getValue().isPresent()) {
                importUnit.getFormatOptions().addOption(new FileLocation(
                        "--collection", collectionField.getValue().get()));
            }
            refreshOptionStates();
            markDirty();
            saveOwnState();
        });

        databaseCheckbox.addSelectionListener(new DatabaseOptionListener(this));
        collectionCheckbox.addSelectionListener(new CollectionSelectionListener(this));

        // collectionNamePresent is true when the unit's collection option is blank, so the
        // collection field starts enabled only when the unit has a collection name.
        boolean collectionNamePresent = StringUtils.isBlank(importUnit
                .getFormatOptions().getCollection());
        // Fields start enabled only when they already hold a value.
        databaseField.setEnabled(databaseField.getValue().isPresent());
        collectionField.setEnabled(databaseField.isEnabled()
                                   && (collectionField.getValue().isPresent())
                                   && !collectionNamePresent);

        // Only the first dropped node is used: its connection becomes the target; a database node
        // sets the database filter, a collection node sets both filters, and any other node type
        // only changes the connection.
        Consumer<List<TreeNode>> dropHandler = (final List<TreeNode> nodes) -> {
            if (!nodes.isEmpty()) {
                TreeNode nodeFirst = nodes.get(0);
                setTargetConnection(nodeFirst.getConnection());
                if (nodeFirst instanceof DatabaseNode) {
                    databaseCheckbox.setSelection(true);
                    setDatabaseOption(true);
                    databaseField.setText(nodeFirst.getName());
                } else if (nodeFirst instanceof CollectionNode3) {
                    String databaseName = ((CollectionNode3)nodeFirst).getDatabaseName();
                    String collectionName = nodeFirst.getName();
                    databaseCheckbox.setSelection(true);
                    // For a collection the database text is filled before setDatabaseOption so
                    // that --db is written with this name, while the collection text is set after
                    // setCollectionOption.
                    databaseField.setText(databaseName);
                    setDatabaseOption(true);
                    collectionCheckbox.setSelection(true);
                    setCollectionOption(true);
                    collectionField.setText(collectionName);
                }
            }
        };

        // The whole options row accepts dropped text.
        DropTarget dropTargetDb = new DropTarget(rowPanel,
            DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        dropTargetDb.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        dropTargetDb.addDropListener(new HighlightDropListener(rowPanel, dropHandler));
        // On Linux the two text boxes also get the drop handler directly.
        if (Platform2.isLinux()) {
            databaseField.addDropHandler(dropHandler);
            collectionField.addDropHandler(dropHandler);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected List<String> getTargetProblems() {
        // Adds to the parent's list; for example, with no archive and no connection at least those
        // two messages are present.
        List<String> problems = super.getTargetProblems();

        if (getArchivePath() == null) {
            problems.add("No archive has been selected");
        }
        if (getConnectionId() == null) {
            problems.add("No target connection selected");
        }
        // Names are validated only for enabled fields, an empty field being checked as "".
        if (databaseField.isEnabled()) {
            problems.addAll(NameValidator
                    .validateDatabaseName(databaseField.getValue().orElse("")));
        }
        if (collectionField.isEnabled()) {
            problems.addAll(NameValidator
                    .validateCollectionName(collectionField.getValue().orElse("")));
        }
        // The namespace is checked against the connection only when both fields are enabled and
        // hold values.
        if (databaseField.isEnabled() && collectionField.isEnabled()
                && databaseField.getValue().isPresent() && collectionField.getValue().isPresent()) {
            NameValidator.validateNamespace(getConnection(),
                    databaseField.getValue().orElse(""),
                    collectionField.getValue().orElse(""))
                .ifPresent(problem -> problems.add((String) problem));
        }
        // A null toolVersion is reported as a missing mongorestore executable.
        if (toolVersion == null) {
            problems.add("No 'mongorestore' executable present");
        }
        // The --gzip support check needs both a compressed archive and a known tool version.
        if (isGzipEnabled() && toolVersion != null) {
            if (!toolVersion.supportsFlag("--gzip")) {
                problems.add("The selected archive file is compressed but your mongodump executable does not"
                    + " support  compression (the --gzip flag)");
            }
        }
        return problems;
    }

    // relative paths are resolved against the user's home directory
    private java.nio.file.Path getArchivePath() {
        // A blank path yields null, so callers treat it as no archive; for "dumps/a.archive" with
        // user.home "/home/u" the result is "/home/u/dumps/a.archive".
        java.nio.file.Path filePath = null;
        if (StringUtils.isBlank(importTitle)) {
            return null;
        }
        try {
            filePath = Paths.get(StringUtils.trimToEmpty(importTitle));
            if (!filePath.isAbsolute()) {
                String home = System.getProperty("user.home");
                if (home != null) {
                    filePath = Paths.get(home, importTitle);
                }
            }
        } catch (Exception e) {
            // A parse failure is logged and not rethrown; if the first parse fails the method
            // returns null.
            Logger.warn(e, "Illegal file path in BSON Import.");
        }
        return filePath;
    }

    @Override
    protected boolean isGzipEnabled() {
        java.nio.file.Path path = getArchivePath();
        // No path means not compressed.
        return path == null ? false : FileUtils2.isGzipFile(path);
    }

    @Override
    public List<ImportUnit> getSourceItems() {
        return Collections.singletonList(importUnit);
    }

    /**
     * File choosing dialog for selecting the mongodump archive to import.
     *
     * @return the selected file path, or {@code null} if none was selected
     */
    protected String chooseArchiveFile() {

        // Filters are offered in this order, gzipped archives first; cancelling returns null.
        File file = (new FileOpenDialog(getShell(), "Select mongodump archive to import")
                .setFilters(FileFilter.GZIPPED_ARCHIVE_FILES, FileFilter.ARCHIVE_FILES,
                        FileFilter.ALL_FILES))
                .openFile();

        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    @Override
    protected boolean isArchiveMode() {
        // The widgets are null until buildImportOptions has run, and until then the tab counts as
        // not in archive mode.
        if (collectionField == null || collectionCheckbox == null) {
            return false;
        }
        // True when the collection checkbox is unchecked, or when the collection field holds only
        // whitespace; "orders" with the box checked gives false.
        return collectionField.getValue().isPresent() && collectionField.getValue().get().trim().isEmpty()
                || !collectionCheckbox.getSelection();
    }

    @Override
    protected boolean isOplogAllowed() {
        // Same null guard as isArchiveMode.
        if (databaseField == null || databaseCheckbox == null
                || collectionField == null || collectionCheckbox == null) {
            return false;
        }
        // Allowed only when no filter is active: each counts as inactive when its text is empty or
        // its checkbox is unchecked, and the collection also when its checkbox is disabled;
        // database "sales" with its box checked gives false.
        return (databaseField.getValue().orElse("").isEmpty() || !databaseCheckbox.getSelection())
            && (collectionField.getValue().orElse("").isEmpty() || !collectionCheckbox.getSelection()
            || !collectionCheckbox.isEnabled());
    }

    /**
     * Applies user selections on the dialog's components to the task elements.
     */
    private void applyOptions() {
        String database = null;
        // Database and collection come only from checkboxes that are both enabled and selected.
        if (databaseCheckbox.isEnabled() && databaseCheckbox.getSelection()) {
            database = databaseField.getValue().orElse(null);
        }
        String collection = null;
        if (collectionCheckbox.isEnabled() && collectionCheckbox.getSelection()) {
            collection = collectionField.getValue().orElse(null);
        }
        // Builds a unit only when the job has none; once the job has a unit, later calls change
        // nothing here.
        if (importSession.getImportUnits().isEmpty()) {
            // A throwaway task supplies a prepared unit for these names, and its first item is
            // taken.
            BsonImportUnit importUnit = (BsonImportUnit)new BsonArchiveImportTask(
                    "dummy", getConnection(), database, collection)
                .getItems().get(0);

            if (getArchivePath() != null) {
                importUnit.setSource(FileContentSource.fromPath(getArchivePath()));
            }
            // Starts from that unit's options and appends --archive, --gzip and copies of every
            // checked tool option.
            List<FileLocation> optionList = new ArrayList<>(
                    importUnit.getFormatOptions().getOptions());
            if (getArchivePath() != null) {
                optionList.add(new FileLocation("--archive", getArchivePath().toString()));
            }
            if (isGzipEnabled()) {
                optionList.add(new FileLocation("--gzip"));
            }
            allOptions()
                .filter(OptionButton::isChecked)
                .forEach(option -> optionList.add(option.copy()));
            importUnit.setFormatOptions(new ExportOptions(optionList));

            // The target takes the raw field values, regardless of checkbox state.
            importUnit.setTarget(new ImportTarget(getConnectionId(),
                databaseField.getValue().orElse(null), collectionField.getValue().orElse(null), null));
            // The field and the job's unit list end up holding the same instance.
            this.importUnit = importUnit;
            importSession.setImportUnits(Collections.singletonList(importUnit));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void setTargetConnection(final Connection3 connection) {
        super.setTargetConnection(connection);
        // Replaces the target with one carrying only the connection id, then reloads the tool
        // version for the new connection.
        importUnit.setTarget(new ImportTarget(getConnectionId(), null, null, null));
        reloadToolVersion();
    }

    private void loadOptionsFromUnit() {
        // Widget state is derived from the unit's database and collection options; database
        // "sales" without a collection leaves the collection checkbox enabled but unchecked.
        boolean hasDatabase = !Strings.isNullOrEmpty(importUnit.getFormatOptions().getDatabase());
        boolean hasCollection = !Strings.isNullOrEmpty(importUnit.getFormatOptions().getCollection());
        databaseCheckbox.setEnabled(true);
        databaseCheckbox.setSelection(hasDatabase);
        databaseField.setEnabled(hasDatabase);
        collectionCheckbox.setEnabled(hasDatabase);
        collectionCheckbox.setSelection(hasDatabase && hasCollection);
        collectionField.setEnabled(hasDatabase && hasCollection);
        // Text is only written when the option exists, so an absent option leaves the field's
        // current text.
        if (importUnit.getFormatOptions().getDatabase() != null) {
            setDatabaseText(importUnit.getFormatOptions().getDatabase());
        }
        if (importUnit.getFormatOptions().getCollection() != null) {
            setCollectionText(importUnit.getFormatOptions().getCollection());
        }
    }

    /** {@inheritDoc} */
    @Override
    public TaskEditorController getModel() {
        return helpSite;
    }

    /**
     * Stores the current state of this tab.
     *
     * @return the stored state
     */
    public BsonArchiveImportTabType saveState() {
        BsonArchiveImportTabType s = new BsonArchiveImportTabType();
        restoreControls(s);
        saveSelectedPath(s);
        saveImportUnit(s);
        saveOpLog(s);
        // Task name and id are stored only when set; restoring looks the task up by these two
        // keys.
        if (helpSite.getTaskName() != null) {
            s.put2("taskName", helpSite.getTaskName());
        }
        if (helpSite.getTaskId() != null) {
            s.put2("taskId", helpSite.getTaskId());
        }
        // The job id and dirty flag are always written, since restoring reads both.
        s.put2("importJobId", importSession.getJobId());
        s.put2("unsavedChanges", dirty);
        addConnectionInfo(s);
        return s;
    }

    private void saveSelectedPath(final BsonArchiveImportTabType s) {
        // A null path is stored as "".
        s.put2("selectedPath", Strings.nullToEmpty(importTitle));
    }

    private void saveOpLog(final BsonArchiveImportTabType s) {
        s.put2("opLogText", Strings.nullToEmpty(oplogLimitOption.getValue()));
    }

    private void saveImportUnit(final BsonArchiveImportTabType s) {
        s.put2("importUnit", importUnit.toMap());
    }

    private void restoreImportUnit(final BsonArchiveImportTabType s) {
        // With no stored unit, the unit set up by the delegated constructor stays.
        Map<String, Object> unit = (Map<String, Object>)s.get("importUnit");
        if (unit == null) {
            return;
        }
        // The unit is rebuilt by the "BSONImportUnit" type key and made the job's only unit.
        this.importUnit = (BsonImportUnit)ImportUnit.create("BSONImportUnit", unit);
        this.importSession.setImportUnits(Collections.singletonList(importUnit));
    }

    private void restoreSelectedPath(final BsonArchiveImportTabType s) {
        String path = (String)s.get("selectedPath");
        // The field and importTitle get the same stored text.
        archiveFileChooser.setValue(path);
        this.importTitle = path;
    }

    private void restoreOpLog(final BsonArchiveImportTabType s) {
        String opLog = (String)s.get("opLogText");
        oplogLimitOption.setValue(opLog);
    }

    /** {@inheritDoc} */
    @Override
    public AppState captureState() {
        // Delegates to saveState.
        return saveState();
    }
}
